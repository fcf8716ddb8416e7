/*
 * Holds the reply to a lock-folder cloud upload, with an optional message and cloud record.
 */
package com.qualeno.messenger.data.api

data class LockFolderCloudUploadResponse(
    val message: String? = null,
    val cloud: LockFolderCloudDto? = null,
)

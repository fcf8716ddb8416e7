/*
 * Status response that wraps the nullable cloud state object and an optional message.
 */
package com.qualeno.messenger.data.api

data class LockFolderCloudStatusResponse(
    val cloud: LockFolderCloudDto? = null,
    val message: String? = null,
)

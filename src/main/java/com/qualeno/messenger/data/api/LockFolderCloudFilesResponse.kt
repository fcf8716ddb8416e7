/*
 * Response body with a nullable list of cloud file entries and an optional message.
 */
package com.qualeno.messenger.data.api

data class LockFolderCloudFilesResponse(
    val files: List<LockFolderCloudFileDto>? = null,
    val message: String? = null,
)

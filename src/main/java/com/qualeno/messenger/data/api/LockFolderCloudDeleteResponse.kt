/*
 * Same shape as the buy response: optional message plus optional LockFolderCloudDto.
 */
package com.qualeno.messenger.data.api

data class LockFolderCloudDeleteResponse(
    val message: String? = null,
    val cloud: LockFolderCloudDto? = null,
)

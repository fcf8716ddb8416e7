/*
 * Holds an optional text message and optional LockFolderCloudDto, both defaulting to null.
 */
package com.qualeno.messenger.data.api

data class LockFolderCloudBuyResponse(
    val message: String? = null,
    val cloud: LockFolderCloudDto? = null,
)

/*
 * One cloud file entry read from JSON, with size_bytes mapped to sizeBytes; any field may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LockFolderCloudFileDto(
    val uuid: String? = null,
    val name: String? = null,
    val kind: String? = null,
    @SerializedName("size_bytes") val sizeBytes: Long? = null,
)

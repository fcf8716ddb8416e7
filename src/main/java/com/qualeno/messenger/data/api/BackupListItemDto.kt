package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Single item of the backup list. */
data class BackupListItemDto(
    val id: Long? = null,
    val uuid: String? = null,
    @SerializedName("size_bytes") val sizeBytes: Long? = null,
    val checksum: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("exported_at") val exportedAt: String? = null,
    @SerializedName("include_videos") val includeVideos: Boolean? = null,
    val conversations: Int? = null,
    val messages: Int? = null,
    val version: Int? = null,
    val provider: String? = null
)

/*
 * Gson-mapped state of a chunked media upload: chunk size, chunk count, missing chunk indices, and
 * the final location.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so absent keys give null or an empty missing-chunk list.
 */
data class MediaUploadDto(
    val uuid: String? = null,
    val status: String? = null,
    @SerializedName("chunk_bytes") val chunkBytes: Long? = null,
    @SerializedName("total_chunks") val totalChunks: Int? = null,
    @SerializedName("missing_chunks") val missingChunks: List<Int> = emptyList(),
    @SerializedName("final_path") val finalPath: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
)

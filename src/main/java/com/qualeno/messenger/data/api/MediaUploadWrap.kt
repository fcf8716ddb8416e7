/*
 * Gson-mapped upload reply that may nest the upload state under upload or carry the same fields
 * flat, plus a message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Both shapes are optional, so callers may find either one null or empty.
 */
data class MediaUploadWrap(
    val upload: MediaUploadDto? = null,
    val uuid: String? = null,
    val status: String? = null,
    @SerializedName("chunk_bytes") val chunkBytes: Long? = null,
    @SerializedName("total_chunks") val totalChunks: Int? = null,
    @SerializedName("missing_chunks") val missingChunks: List<Int> = emptyList(),
    @SerializedName("final_path") val finalPath: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
    val message: String? = null,
)

/*
 * Media export data with optional text, file list, filename, title, message and a message count,
 * read from the JSON key message_count.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ExportMediaDto(
    val text: String? = null,
    val media: List<ExportMediaFileDto>? = null,
    val filename: String? = null,
    val title: String? = null,
    @SerializedName("message_count") val messageCount: Int? = null,
    val message: String? = null,
)

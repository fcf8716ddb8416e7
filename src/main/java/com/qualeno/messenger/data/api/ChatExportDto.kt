/*
 * Gson model of one exported chat; the JSON keys message_count and exported_at map to camelCase
 * fields, all nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ChatExportDto(
    val filename: String? = null,
    val title: String? = null,
    val text: String? = null,
    @SerializedName("message_count") val messageCount: Int? = null,
    @SerializedName("exported_at") val exportedAt: String? = null,
)

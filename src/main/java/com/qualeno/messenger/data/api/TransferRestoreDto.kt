/*
 * Gson-mapped restore result: item counts plus an optional message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Any key absent from the JSON stays null.
 */
data class TransferRestoreDto(
    val conversations: Int? = null,
    val messages: Int? = null,
    val media: Int? = null,
    @SerializedName("messages_upserted") val messagesUpserted: Int? = null,
    val message: String? = null
)

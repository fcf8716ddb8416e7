/*
 * Records one user's delivery and read state for a message, with timestamps kept as strings and
 * snake_case JSON keys mapped through Gson SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MessageReceiptDto(
    @SerializedName("messenger_user_id")
    val messengerUserId: Long?,
    @SerializedName("delivered_at")
    val deliveredAt: String? = null,
    @SerializedName("read_at")
    val readAt: String? = null,
    @SerializedName("read_at_privacy_hidden")
    val readAtPrivacyHidden: Boolean? = null,
)

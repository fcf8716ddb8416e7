/*
 * Holds realtime event names, each read from a snake_case JSON key or a key matching the property
 * name.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * messageSent and messageReceipt have no default, so Kotlin callers must pass them; the remaining
 * five default to null.
 */
data class RealtimeEventsDto(
    @SerializedName("message_sent") val messageSent: String?,
    @SerializedName("message_receipt") val messageReceipt: String?,
    @SerializedName("call_prefix") val callPrefix: String? = null,
    @SerializedName("status_created") val statusCreated: String? = null,
    @SerializedName("status_deleted") val statusDeleted: String? = null,
    val typing: String? = null,
    val presence: String? = null,
)

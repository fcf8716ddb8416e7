/*
 * Describes an event message in which every field is nullable and defaults to null, so callers
 * fill only what they need.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * The event_ keys and the bare title/starts_at keys are separate fields; nothing here keeps them
 * in step.
 */
data class SendEventBody(
    @SerializedName("event_title") val eventTitle: String? = null,
    @SerializedName("event_description") val eventDescription: String? = null,
    @SerializedName("event_starts_at") val eventStartsAt: String? = null,
    @SerializedName("event_location") val eventLocation: String? = null,
    @SerializedName("client_msg_id") val clientMsgId: String? = null,
    val title: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null
)

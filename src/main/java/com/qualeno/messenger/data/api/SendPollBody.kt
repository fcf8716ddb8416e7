/*
 * Describes a poll message. Every field except options is nullable and defaults to null, and
 * event_ fields can travel alongside the poll.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Poll text and choices can go under poll_question/poll_options or question/options. options is
 * non-null and defaults to an empty list, unlike the nullable pollOptions.
 */
data class SendPollBody(
    @SerializedName("poll_question") val pollQuestion: String? = null,
    @SerializedName("poll_options") val pollOptions: List<String>? = null,
    @SerializedName("poll_allow_multiple") val pollAllowMultiple: Boolean? = null,
    @SerializedName("client_msg_id") val clientMsgId: String? = null,
    @SerializedName("event_title") val eventTitle: String? = null,
    @SerializedName("event_description") val eventDescription: String? = null,
    @SerializedName("event_starts_at") val eventStartsAt: String? = null,
    @SerializedName("event_location") val eventLocation: String? = null,
    val question: String? = null,
    val options: List<String> = emptyList()
)

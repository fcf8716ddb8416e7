/*
 * Groups poll fields, a client message id and a body; Gson maps each to a snake_case key except
 * body.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All five fields default to null, so any subset may be set.
 */
data class EditMessageBody(
    @SerializedName("poll_question") val pollQuestion: String? = null,
    @SerializedName("poll_options") val pollOptions: List<String>? = null,
    @SerializedName("poll_allow_multiple") val pollAllowMultiple: Boolean? = null,
    @SerializedName("client_msg_id") val clientMsgId: String? = null,
    val body: String? = null,
)

package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Body for a message, a quick rating or a memory update. */
data class EducationAiMessageBody(
    val message: String? = null,
    @SerializedName("message_id") val messageId: Long? = null,
    val rating: String? = null,
    val note: String? = null,
    @SerializedName("opt_in") val optIn: String? = null,
    @SerializedName("add_topic") val addTopic: String? = null,
    @SerializedName("weak_topics") val weakTopics: String? = null,
)

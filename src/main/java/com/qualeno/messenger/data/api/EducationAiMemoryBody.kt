/*
 * Payload of an optional opt-in flag, a topic to add and weak topics, each mapped to a snake_case
 * key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiMemoryBody(
    @SerializedName("opt_in") val optIn: Boolean? = null,
    @SerializedName("add_topic") val addTopic: String? = null,
    @SerializedName("weak_topics") val weakTopics: List<String>? = null,
)

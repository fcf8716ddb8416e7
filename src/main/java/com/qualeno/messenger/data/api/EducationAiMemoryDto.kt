/*
 * Learner memory settings read through Gson; each field is nullable, so any JSON key the server
 * leaves out stays null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiMemoryDto(
    @SerializedName("opt_in") val optIn: Boolean? = null,
    val notes: String? = null,
    @SerializedName("weak_topics") val weakTopics: List<String>? = null,
    val message: String? = null,
)

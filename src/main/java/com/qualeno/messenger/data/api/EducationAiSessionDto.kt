/*
 * Gson-mapped form of one education AI session from the server: its messages, context, memory,
 * mode and level. Snake_case JSON keys map to camelCase through SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class EducationAiSessionDto(
    val uuid: String? = null,
    val title: String? = null,
    val subject: String? = null,
    val status: String? = null,
    @SerializedName("subject_title") val subjectTitle: String? = null,
    @SerializedName("subject_key") val subjectKey: String? = null,
    val messages: List<EducationAiMessageDto> = emptyList(),
    val context: EducationAiContextDto? = null,
    val memory: EducationAiMemoryDto? = null,
    @SerializedName("exam_integrity") val examIntegrity: Boolean? = null,
    val mode: String? = null,
    val level: String? = null,
    val preview: String? = null
)

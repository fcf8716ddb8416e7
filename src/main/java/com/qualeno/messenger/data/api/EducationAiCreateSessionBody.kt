/*
 * Request body for creating a session, with subject, mode, level, locale and two boolean options.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Gson writes subject_key, memory_opt_in and exam_integrity under their snake_case names.
 */
data class EducationAiCreateSessionBody(
    @SerializedName("subject_key") val subjectKey: String? = null,
    val mode: String? = null,
    val level: String? = null,
    val locale: String? = null,
    @SerializedName("memory_opt_in") val memoryOptIn: Boolean? = null,
    @SerializedName("exam_integrity") val examIntegrity: Boolean? = null,
)

/*
 * Server report on the education AI: whether it is enabled and ready, its provider, hourly rate
 * limit, vision and key availability, honesty settings and subjects.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle keys the server leaves out.
 */
data class EducationAiStatusResponse(
    val enabled: Boolean? = null,
    val ready: Boolean? = null,
    val provider: String? = null,
    @SerializedName("rate_limit_per_hour") val rateLimitPerHour: Int? = null,
    @SerializedName("vision_ready") val visionReady: Boolean? = null,
    @SerializedName("has_groq_key") val hasGroqKey: Boolean? = null,
    val honesty: EducationAiHonestyDto? = null,
    val subjects: List<EducationAiSubjectDto>? = null,
    val message: String? = null
)

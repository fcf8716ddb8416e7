/*
 * Gson-mapped AI assistant status payload. Every field is nullable with a null default, so missing
 * JSON keys stay null, and two snake_case keys are renamed.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AiAssistantStatusResponse(
    val enabled: Boolean? = null,
    val ready: Boolean? = null,
    val provider: String? = null,
    val model: String? = null,
    val stub: Boolean? = null,
    @SerializedName("rate_limit_per_hour") val rateLimitPerHour: Int? = null,
    @SerializedName("rate_limit") val rateLimit: EducationAiRateLimitDto? = null,
    val message: String? = null
)

/*
 * Result of sending a message: the user and assistant messages, reply text, session and rate-limit
 * state, plus stub and vision-unavailable flags.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers must check each one before use.
 */
data class EducationAiMessageResponse(
    @SerializedName("user_message") val userMessage: EducationAiMessageDto? = null,
    @SerializedName("assistant_message") val assistantMessage: EducationAiMessageDto? = null,
    val reply: String? = null,
    val session: EducationAiSessionDto? = null,
    val stub: Boolean? = null,
    @SerializedName("vision_unavailable") val visionUnavailable: Boolean? = null,
    @SerializedName("rate_limit") val rateLimit: EducationAiRateLimitDto? = null,
    val message: String? = null,
)

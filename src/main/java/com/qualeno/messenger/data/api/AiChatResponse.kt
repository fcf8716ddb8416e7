/*
 * Gson-mapped reply to a chat request. All fields are nullable and default to null, and rate_limit
 * maps to rateLimit.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AiChatResponse(
    val reply: String? = null,
    val message: String? = null,
    val provider: String? = null,
    val model: String? = null,
    val stub: Boolean? = null,
    @SerializedName("rate_limit") val rateLimit: EducationAiRateLimitDto? = null
)

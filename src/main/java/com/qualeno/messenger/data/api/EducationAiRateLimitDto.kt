/*
 * Rate-limit counts read through Gson; either one is null when its key is missing.
 */
package com.qualeno.messenger.data.api

data class EducationAiRateLimitDto(
    val remaining: Int? = null,
    val limit: Int? = null,
)

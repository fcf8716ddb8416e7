package com.qualeno.messenger.data.api

/**
 * One readiness check entry with key, status, severity and detail strings, each nullable and null
 * by default.
 */
data class ReadinessCheckDto(
    val key: String? = null,
    val status: String? = null,
    val severity: String? = null,
    val detail: String? = null,
)

package com.qualeno.messenger.data.api

/**
 * Ответ RSVP: `response` и `status`.
 */
data class RsvpEventBody(
    val response: String? = null,
    val status: String? = null,
)

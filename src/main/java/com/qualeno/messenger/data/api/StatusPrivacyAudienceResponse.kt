package com.qualeno.messenger.data.api

/** Response with updated audience: optional [user] and message. */
data class StatusPrivacyAudienceResponse(
    val user: MessengerUserDto? = null,
    val message: String? = null
)

package com.qualeno.messenger.data.api

/** Badge meta for a service. */
data class ServiceBadgeDto(
    val title: String? = null,
    val slug: String? = null,
    val color: String? = null,
    val message: String? = null,
)

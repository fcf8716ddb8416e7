package com.qualeno.messenger.data.api

/** Badge progress for a service. */
data class ServiceBadgeProgressDto(
    val title: String? = null,
    val current: Int? = null,
    val target: Int? = null,
    val unit: String? = null,
    val percent: Double? = null,
)

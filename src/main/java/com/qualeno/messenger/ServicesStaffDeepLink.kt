package com.qualeno.messenger

/**
 * Only businessUuid is required. The offering and date default to null.
 */
internal data class ServicesStaffDeepLink(
    val businessUuid: String,
    val offeringUuid: String? = null,
    val date: String? = null,
)

package com.qualeno.messenger.data.api

/** Wraps a single `trip` object. */
data class HumsaferTripWrap(
    val trip: HumsaferTripDto? = null
)

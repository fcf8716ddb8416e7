/*
 * Holds an optional list of trips and an optional honesty string.
 */
package com.qualeno.messenger.data.api

data class HumsaferTripsResponse(
    val trips: List<HumsaferTripDto>? = null,
    val honesty: String? = null
)

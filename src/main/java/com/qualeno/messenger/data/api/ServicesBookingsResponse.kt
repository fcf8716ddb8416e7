/*
 * Bookings response model; every field has a default, so a missing key gives an empty list or
 * null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesBookingsResponse(
    val bookings: List<ServiceBookingDto> = emptyList(),
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val message: String? = null,
)

/*
 * Gson model of a slots reply: slot and booking lists default to empty, while the waitlist and
 * package objects and text notes stay null when absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesSlotsResponse(
    val slots: List<ServiceSlotDto> = emptyList(),
    val waitlist: ServicesWaitlistStubDto? = null,
    val packages: ServicesPackageStubDto? = null,
    val bookings: List<ServiceBookingDto> = emptyList(),
    val honesty: String? = null,
    @SerializedName("coming_soon") val comingSoon: String? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val message: String? = null
)

/*
 * Response envelope holding one booking and an optional message.
 */
package com.qualeno.messenger.data.api

data class ServiceBookingWrap(
    val booking: ServiceBookingDto? = null,
    val message: String? = null
)

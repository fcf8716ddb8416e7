/*
 * Checkout reply: cart, bookings list (empty by default) and optional message.
 */
package com.qualeno.messenger.data.api

data class ServiceBookingCartCheckoutResponse(
    val cart: ServiceBookingCartResponse? = null,
    val bookings: List<ServiceBookingDto> = emptyList(),
    val message: String? = null,
)

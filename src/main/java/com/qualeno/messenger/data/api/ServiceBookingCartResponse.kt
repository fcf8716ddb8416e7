/*
 * Wraps a booking cart reply from Gson: its lines plus deposit total and subtotal.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServiceBookingCartResponse(
    val items: List<ServiceBookingCartLineDto> = emptyList(),
    @SerializedName("deposit_total") val depositTotal: Double? = null,
    val subtotal: Double? = null,
    val currency: String? = null,
    val message: String? = null,
)

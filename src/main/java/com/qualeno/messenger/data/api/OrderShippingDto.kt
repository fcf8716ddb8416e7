/*
 * Gson-mapped shipping details for one order; every field is a nullable String that defaults to
 * null, and only the tracking number is read from a snake_case key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class OrderShippingDto(
    val method: String? = null,
    val status: String? = null,
    val message: String? = null,
    @SerializedName("tracking_number") val trackingNumber: String? = null,
    val carrier: String? = null,
    val honesty: String? = null,
)

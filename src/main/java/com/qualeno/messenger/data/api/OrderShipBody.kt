/*
 * Carries carrier and tracking details as a Gson body, sending tracking fields under snake_case
 * keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class OrderShipBody(
    val carrier: String? = null,
    @SerializedName("tracking_number") val trackingNumber: String? = null,
    @SerializedName("tracking_url") val trackingUrl: String? = null,
)

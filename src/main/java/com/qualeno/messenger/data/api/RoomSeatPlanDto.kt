/*
 * Describes one seat plan option; the price_aed key maps to a nullable Double.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RoomSeatPlanDto(
    val duration: String? = null,
    val label: String? = null,
    @SerializedName("price_aed") val priceAed: Double? = null,
)

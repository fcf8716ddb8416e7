/*
 * Describes one seller plan as Gson reads it from JSON, with every field nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * priceAed comes from price_aed as a Double, and maxListings from max_listings as an Int.
 */
data class SellerPlanDto(
    val slug: String? = null,
    val uuid: String? = null,
    val name: String? = null,
    @SerializedName("price_aed") val priceAed: Double? = null,
    @SerializedName("max_listings") val maxListings: Int? = null,
    val duration: String? = null,
    val label: String? = null,
    val message: String? = null,
)

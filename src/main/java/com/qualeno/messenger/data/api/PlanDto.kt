/*
 * Describes one plan as parsed from JSON, including price, billing interval and feature list.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Fields missing from the JSON stay null, so callers must handle an absent price or feature list.
 */
data class PlanDto(
    val slug: String? = null,
    val name: String? = null,
    val section: String? = null,
    @SerializedName("price_aed") val priceAed: Double? = null,
    val currency: String? = null,
    val interval: String? = null,
    val tagline: String? = null,
    val features: List<String>? = null,
    @SerializedName("stripe_ready") val stripeReady: Boolean? = null,
)

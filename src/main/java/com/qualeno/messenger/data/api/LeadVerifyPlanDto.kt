/*
 * Describes one plan by slug, name, description, tier and USD price, read from the price_usd key;
 * every field is nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LeadVerifyPlanDto(
    val slug: String? = null,
    val name: String? = null,
    val description: String? = null,
    val tier: String? = null,
    @SerializedName("price_usd") val priceUsd: Double? = null,
    val message: String? = null,
)

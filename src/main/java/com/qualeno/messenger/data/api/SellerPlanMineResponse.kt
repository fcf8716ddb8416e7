/*
 * Pairs an optional plan with a count read from the active_listings key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SellerPlanMineResponse(
    val plan: SellerPlanDto? = null,
    @SerializedName("active_listings") val activeListings: Int? = null,
    val message: String? = null,
)

/*
 * Request body for a checkout intent; purpose has a default, so callers supply only
 * contributionUsd.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbCheckoutIntentRequest(
    val purpose: String = "performance_bonus_unit",
    @SerializedName("contribution_usd") val contributionUsd: Double,
)

/*
 * Holds one contribution unit read through Gson: uuid is the only property without a default, and
 * the period and confirmation times stay unparsed strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbUnitDto(
    val uuid: String,
    @SerializedName("contribution_usd")
    val contributionUsd: Double = 0.0,
    val currency: String? = "USD",
    val status: String? = null,
    @SerializedName("period_starts_at")
    val periodStartsAt: String? = null,
    @SerializedName("period_ends_at")
    val periodEndsAt: String? = null,
    @SerializedName("confirmed_at")
    val confirmedAt: String? = null,
)

/*
 * Holds one allocation entry read by Gson, where @SerializedName binds snake_case keys; both USD
 * amounts default to 0.0, and cycle may be absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbAllocationDto(
    val uuid: String,
    @SerializedName("contribution_usd")
    val contributionUsd: Double = 0.0,
    @SerializedName("allocation_usd")
    val allocationUsd: Double = 0.0,
    @SerializedName("payout_status")
    val payoutStatus: String? = null,
    val cycle: PbCycleBriefDto? = null,
)

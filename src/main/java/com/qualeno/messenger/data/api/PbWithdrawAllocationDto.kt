/*
 * Holds one withdrawal allocation: a required uuid, a USD amount defaulting to 0.0, and optional
 * cycle label and payout status.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbWithdrawAllocationDto(
    val uuid: String,
    @SerializedName("allocation_usd")
    val allocationUsd: Double = 0.0,
    @SerializedName("cycle_label")
    val cycleLabel: String? = null,
    @SerializedName("payout_status")
    val payoutStatus: String? = null,
)

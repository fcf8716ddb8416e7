/*
 * Summarises withdrawals as available, pending and paid USD amounts, each defaulting to 0.0, plus
 * allocations defaulting to an empty list.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbWithdrawBalanceDto(
    @SerializedName("available_usd")
    val availableUsd: Double = 0.0,
    @SerializedName("pending_request_usd")
    val pendingRequestUsd: Double = 0.0,
    @SerializedName("paid_usd")
    val paidUsd: Double = 0.0,
    val allocations: List<PbWithdrawAllocationDto> = emptyList(),
)

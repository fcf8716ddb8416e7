/*
 * Holds refunds, units eligible for refund, a project-closed flag and the early-exit penalty
 * percent, keyed in snake_case.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Built without arguments, it has empty lists, an open project and a 50 percent penalty.
 */
data class PbRefundsResponse(
    val refunds: List<PbRefundDto> = emptyList(),
    @SerializedName("eligible_units")
    val eligibleUnits: List<PbEligibleUnitDto> = emptyList(),
    @SerializedName("project_closed")
    val projectClosed: Boolean = false,
    @SerializedName("early_exit_penalty_percent")
    val earlyExitPenaltyPercent: Double = 50.0,
)

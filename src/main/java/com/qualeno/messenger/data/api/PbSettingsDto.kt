/*
 * Holds contribution settings: minimum amount, currency, period in days, early-exit penalty,
 * allocation percent, a closed flag and preset amounts.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Defaults are a 150 USD minimum, 365 days, 50 and 10 percent, and presets of 150, 300 and 500.
 */
data class PbSettingsDto(
    @SerializedName("min_contribution_usd")
    val minContributionUsd: Double = 150.0,
    val currency: String? = "USD",
    @SerializedName("period_days")
    val periodDays: Int = 365,
    @SerializedName("early_exit_penalty_percent")
    val earlyExitPenaltyPercent: Double = 50.0,
    @SerializedName("allocation_percent")
    val allocationPercent: Double = 10.0,
    @SerializedName("project_closed")
    val projectClosed: Boolean = false,
    @SerializedName("contribution_presets_usd")
    val contributionPresetsUsd: List<Double> = listOf(150.0, 300.0, 500.0),
)

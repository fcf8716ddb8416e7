/*
 * Describes a unit: its USD contribution, status, milestone and whether its period completed.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbEligibleUnitDto(
    val uuid: String,
    @SerializedName("contribution_usd") val contributionUsd: Double = 0.0,
    val status: String? = null,
    @SerializedName("period_completed") val periodCompleted: Boolean = false,
    val milestone: Int = 0,
    val kind: String? = null,
)

/*
 * Access status reply mapped from JSON; hasAccess is nullable, so a missing key yields null rather
 * than false.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ActivityHubStatusResponse(
    val message: String? = null,
    @SerializedName("has_access") val hasAccess: Boolean? = null,
    @SerializedName("scope_note") val scopeNote: String? = null,
    val plan: ActivityHubPlanDto? = null,
    val limits: ActivityHubLimitsDto? = null,
)

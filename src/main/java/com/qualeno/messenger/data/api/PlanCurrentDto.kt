/*
 * Describes the current plan as parsed from JSON by Gson, with entitlements and meters nested as
 * their own DTO types.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Any key missing from the JSON leaves its field null.
 */
data class PlanCurrentDto(
    @SerializedName("plan_slug") val planSlug: String? = null,
    val section: String? = null,
    val name: String? = null,
    val status: String? = null,
    val rail: String? = null,
    val entitlements: PlanEntitlementsDto? = null,
    @SerializedName("current_period_end") val currentPeriodEnd: String? = null,
    val meters: PlanMetersDto? = null,
)

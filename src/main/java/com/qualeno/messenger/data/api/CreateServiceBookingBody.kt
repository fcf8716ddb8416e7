/*
 * Gson request body for creating a service booking. Every field defaults to null, so callers set
 * only what applies. Gson leaves null fields out of the JSON unless its instance is configured to
 * serialize nulls.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateServiceBookingBody(
    @SerializedName("business_uuid") val businessUuid: String? = null,
    @SerializedName("catalog_uuid") val catalogUuid: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    @SerializedName("service_slug") val serviceSlug: String? = null,
    @SerializedName("pay_now") val payNow: Boolean? = null,
    @SerializedName("deposit_percent") val depositPercent: Int? = null,
    @SerializedName("at_home") val atHome: Boolean? = null,
    @SerializedName("team_member_uuid") val teamMemberUuid: String? = null,
    val city: String? = null,
    val area: String? = null,
)

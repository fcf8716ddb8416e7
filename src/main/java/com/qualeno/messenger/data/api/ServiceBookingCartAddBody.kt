/*
 * Holds a cart add request for a service booking; Gson maps each annotated property to its
 * snake_case JSON key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null; city and area serialize under their property names.
 */
data class ServiceBookingCartAddBody(
    @SerializedName("business_uuid") val businessUuid: String? = null,
    @SerializedName("catalog_uuid") val catalogUuid: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    @SerializedName("service_title") val serviceTitle: String? = null,
    @SerializedName("service_slug") val serviceSlug: String? = null,
    @SerializedName("deposit_percent") val depositPercent: Int? = null,
    @SerializedName("team_member_uuid") val teamMemberUuid: String? = null,
    val city: String? = null,
    val area: String? = null,
)

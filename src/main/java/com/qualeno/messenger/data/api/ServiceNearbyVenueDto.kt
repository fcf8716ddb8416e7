/*
 * Holds one nearby venue as Gson parses it from JSON, with @SerializedName mapping the snake_case
 * keys onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a key absent from the JSON leaves that
 * property null and callers must null-check each one.
 */
data class ServiceNearbyVenueDto(
    val uuid: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val city: String? = null,
    val area: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    val kind: String? = null,
    @SerializedName("sub_town") val subTown: String? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    @SerializedName("distance_km") val distanceKm: Double? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerializedName("cover_url") val coverUrl: String? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("rating_avg") val ratingAvg: Double? = null,
    val message: String? = null,
)

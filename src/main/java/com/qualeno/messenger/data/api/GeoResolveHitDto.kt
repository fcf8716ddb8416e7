/*
 * Describes one resolved place hit with kind, labels, coordinates and a distance in km; every
 * field is nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class GeoResolveHitDto(
    val kind: String? = null,
    val label: String? = null,
    val city: String? = null,
    val area: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    @SerializedName("distance_km") val distanceKm: Double? = null,
)

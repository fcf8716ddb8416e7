/*
 * Holds one location suggestion read through Gson, mapping the JSON keys country_code and sub_town
 * onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so missing JSON keys leave fields null.
 */
data class LocationSuggestionDto(
    val label: String? = null,
    val value: String? = null,
    val city: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    val town: String? = null,
    @SerializedName("sub_town") val subTown: String? = null,
    val area: String? = null,
    val kind: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
)

/*
 * Groups the geo areas returned for one country code and city, with snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class GeoAreasResponse(
    @SerializedName("country_code")
    val countryCode: String? = null,
    val city: String? = null,
    val areas: List<GeoAreaDto> = emptyList(),
)

/*
 * Lists the cities returned for one country code, each held as a GeoCityDto.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class GeoCitiesResponse(
    @SerializedName("country_code")
    val countryCode: String? = null,
    val cities: List<GeoCityDto> = emptyList(),
)

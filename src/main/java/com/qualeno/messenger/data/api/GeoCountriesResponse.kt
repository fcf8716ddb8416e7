/*
 * Wraps a country list, empty by default, plus an optional honesty string.
 */
package com.qualeno.messenger.data.api

data class GeoCountriesResponse(
    val countries: List<GeoCountryDto> = emptyList(),
    val honesty: String? = null,
)

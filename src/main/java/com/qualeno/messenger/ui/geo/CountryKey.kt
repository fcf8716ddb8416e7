/*
 * Returns a country's code, else its name when code is null, else an empty string.
 */
package com.qualeno.messenger.ui.geo

import com.qualeno.messenger.data.api.GeoCountryDto

internal object CountryKey : (GeoCountryDto) -> Any {
    override fun invoke(country: GeoCountryDto): Any = country.code ?: country.name ?: ""
}

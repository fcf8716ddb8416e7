/*
 * Turns a city into id, hyphen, name: id 7 named Oslo gives "7-Oslo".
 */
package com.qualeno.messenger.ui.geo

import com.qualeno.messenger.data.api.GeoCityDto

internal object CityLabel : (GeoCityDto) -> Any {
    override fun invoke(city: GeoCityDto): Any = "${city.id}-${city.name}"
}

/*
 * Wraps the geo endpoints of MessengerApi so coroutines can load countries, cities, areas,
 * suggestions and coordinate lookups, each call running on Dispatchers.IO. Country codes are
 * trimmed and uppercased, and city names trimmed, before they are sent. persist normalizes a
 * chosen GeoLadderPath and writes it into TokenStore.
 */
package com.qualeno.messenger.data.geo

import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.GeoAreaDto
import com.qualeno.messenger.data.api.GeoAreasResponse
import com.qualeno.messenger.data.api.GeoCitiesResponse
import com.qualeno.messenger.data.api.GeoCountriesResponse
import com.qualeno.messenger.data.api.GeoLadderMetaResponse
import com.qualeno.messenger.data.api.GeoResolveResponse
import com.qualeno.messenger.data.api.LocationSuggestResponse
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GeoLadderRepository(private val api: MessengerApi) {

    suspend fun meta(): GeoLadderMetaResponse =
        withContext(Dispatchers.IO) { api.geoLadderMeta() }

    suspend fun countries(activeOnly: Boolean = true): GeoCountriesResponse =
        withContext(Dispatchers.IO) { api.geoCountries(activeOnly = activeOnly) }

    suspend fun cities(
        countryCode: String,
        q: String? = null,
        limit: Int? = 50,
    ): GeoCitiesResponse =
        withContext(Dispatchers.IO) {
            // Trims then uppercases the code, so " fr" is sent as "FR"; q and limit pass through
            // unchanged, and a caller may pass null for limit.
            api.geoCities(countryCode.trim().uppercase(), q = q, limit = limit)
        }

    suspend fun areas(
        countryCode: String,
        city: String,
        q: String? = null,
        limit: Int? = 100,
    ): GeoAreasResponse =
        withContext(Dispatchers.IO) {
            // The city is only trimmed, so its case reaches the API as typed.
            api.geoAreas(countryCode.trim().uppercase(), city.trim(), q = q, limit = limit)
        }

    /** Every area of a country, across its cities (no city filter is sent). */
    suspend fun loadAreas(countryCode: String): List<GeoAreaDto> =
        withContext(Dispatchers.IO) { api.geoAreas(countryCode.trim().uppercase()).areas }

    suspend fun suggest(q: String, limit: Int? = 20): LocationSuggestResponse =
        withContext(Dispatchers.IO) {
            api.geoSuggest(q = q, limit = limit)
        }

    suspend fun resolve(lat: Double, lng: Double): GeoResolveResponse =
        withContext(Dispatchers.IO) {
            api.geoResolve(lat = lat, lng = lng)
        }

    fun persist(store: TokenStore, path: GeoLadderPath) {
        val p = path.normalized()
        // Without a city only the country code is stored; the saved location and last services
        // path keep their earlier values.
        if (p.city.isNullOrBlank()) {
            store.countryCode = p.countryCode
            return
        }
        // With a city, both records are written: the location gets city, country and area, and the
        // services path also gets town and subTown.
        store.saveLocation(p.city, p.countryCode, p.area)
        store.saveLastServicesPath(
            countryCode = p.countryCode,
            city = p.city,
            town = p.town,
            subTown = p.subTown,
            area = p.area,
        )
    }
}

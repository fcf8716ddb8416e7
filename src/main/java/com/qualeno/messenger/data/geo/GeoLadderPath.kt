/*
 * Holds a country, city, area, town and sub-town selection and converts it to and from the
 * services path and token-store fields. Each reader calls normalized() first, so stray whitespace,
 * lowercase codes or empty strings never change the level, label or conversion result. The
 * factories normalize before returning, and the token-based ones supply AE when no country is
 * stored.
 */
package com.qualeno.messenger.data.geo

import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.TokenStore

/**
 * Normalized country → city → (area | town → sub_town) chain.
 */
data class GeoLadderPath(
    val countryCode: String,
    val city: String? = null,
    val area: String? = null,
    val town: String? = null,
    val subTown: String? = null,
) {
    /**
     * Blank optional parts become null rather than empty, so later null checks treat "  " as
     * missing, while countryCode stays non-null; for example " ae " becomes AE.
     */
    fun normalized(): GeoLadderPath =
        copy(
            countryCode = countryCode.trim().uppercase(),
            city = city?.trim()?.takeIf { it.isNotEmpty() },
            area = area?.trim()?.takeIf { it.isNotEmpty() },
            town = town?.trim()?.takeIf { it.isNotEmpty() },
            subTown = subTown?.trim()?.takeIf { it.isNotEmpty() },
        )

    fun level(): GeoLadderLevel {
        val n = normalized()
        return when {
            // Area counts only alongside a city, so a path with an area but no city reports
            // Country.
            n.area.isNullOrBlank().not() && n.city.isNullOrBlank().not() -> GeoLadderLevel.Area
            n.city.isNullOrBlank().not() -> GeoLadderLevel.City
            else -> GeoLadderLevel.Country
        }
    }

    fun displayLabel(): String {
        val n = normalized()
        // Joins finest to coarsest, so area X, city Y and country AE give "X · Y · AE"; town and
        // sub-town are left out.
        return listOfNotNull(n.area, n.city, n.countryCode.takeIf { it.isNotBlank() })
            .joinToString(" · ")
    }

    fun toServicesPath(): LastServicesPath? {
        val n = normalized()
        // A services path needs both a country and a city, so a country-only path yields null.
        if (n.city == null || n.countryCode.isBlank()) return null
        return LastServicesPath(
            countryCode = n.countryCode,
            city = n.city,
            town = n.town,
            subTown = n.subTown,
            area = n.area,
        )
    }

    companion object {
        fun fromServices(path: LastServicesPath): GeoLadderPath =
            GeoLadderPath(
                countryCode = path.countryCode,
                city = path.city,
                area = path.area,
                town = path.town,
                subTown = path.subTown,
            ).normalized()

        /**
         * Reads only country, city and area, so town and sub-town stay null here.
         */
        fun fromTokenStore(store: TokenStore): GeoLadderPath =
            GeoLadderPath(
                countryCode = store.countryCode?.trim()?.takeIf { it.isNotBlank() } ?: "AE",
                city = store.city,
                area = store.area,
            ).normalized()

        /** Prefer Rooms geo cache, then the token store's own geo fields. */
        fun fromRoomsOrToken(store: TokenStore): GeoLadderPath =
            GeoLadderPath(
                countryCode = store.peekRoomsCountry()?.trim()?.takeIf { it.isNotBlank() }
                    ?: store.countryCode?.trim()?.takeIf { it.isNotBlank() }
                    ?: "AE",
                city = store.peekRoomsCity() ?: store.city,
                area = store.peekRoomsArea() ?: store.area,
                town = store.peekRoomsTown(),
                subTown = store.peekRoomsSubTown(),
            ).normalized()
    }
}

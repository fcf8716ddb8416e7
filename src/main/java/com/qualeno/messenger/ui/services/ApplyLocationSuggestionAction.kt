/*
 * Handles a tap on a location suggestion by normalizing it and passing it, with all the picker and
 * search state it holds, to applyLocationSuggestion. The class is a plain function object, so it
 * can be handed over directly as a click callback.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.LocationSuggestionDto
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

/** Обработчик выбора подсказки локации. */
private class ApplyLocationSuggestionAction(
    val s: LocationSuggestionDto,
    val loadHierarchy: (String) -> Unit,
    val loadStaff: (ServiceTaxonomyDto) -> Unit,
    val country: MutableState<String?>,
    val city: MutableState<String?>,
    val town: MutableState<String?>,
    val subTown: MutableState<String?>,
    val area: MutableState<String?>,
    val userLat: MutableState<Double>,
    val userLng: MutableState<Double>,
    val locationPickerMode: MutableState<String>,
    val locationLevel: MutableState<String>,
    val nearMeActive: MutableState<Boolean>,
    val tokenStore: TokenStore,
    val step: MutableState<ServicesStep>,
    val info: MutableState<String>,
    val searchQ: MutableState<String>,
    val searchCategories: MutableState<List<ServiceTaxonomyDto>>,
    val searchVenues: MutableState<List<ServiceNearbyVenueDto>>,
    val searchHint: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A non-blank countryCode wins, so a prefixed value is ignored whenever the code is
        // already set. A suggestion that matches no prefix also passes through unchanged.
        val suggestion = when {
            !s.countryCode.isNullOrBlank() -> s
            s.value.orEmpty().startsWith("country:") -> {
                // For "country:XX" this yields countryCode "XX". A bare "country:" yields an empty
                // code.
                val cc = s.value.orEmpty().removePrefix("country:")
                s.copy(countryCode = cc, level = "country")
            }
            s.value.orEmpty().startsWith("area:") -> {
                val rest = s.value.orEmpty().removePrefix("area:")
                // The split has no limit, so "area:XX|A|B" gives country XX, city A, town B and a
                // null subTown. Any segments past the fourth are dropped.
                val parts = rest.split("|")
                s.copy(
                    countryCode = parts.getOrNull(0),
                    city = parts.getOrNull(1),
                    town = parts.getOrNull(2),
                    subTown = parts.getOrNull(3),
                    level = "area",
                )
            }
            s.value.orEmpty().startsWith("city:") -> {
                val rest = s.value.orEmpty().removePrefix("city:")
                // With limit 2, only the first bar separates the fields, so "city:XX|A|B" gives
                // country XX and city "A|B".
                val parts = rest.split("|", limit = 2)
                s.copy(countryCode = parts.getOrNull(0), city = parts.getOrNull(1), level = "city")
            }
            else -> s
        }
        applyLocationSuggestion(
            loadHierarchy, loadStaff,
            country, city, town, subTown, area,
            userLat, userLng, locationPickerMode, locationLevel, nearMeActive,
            tokenStore, step, info, searchQ, searchCategories, searchVenues, searchHint,
            suggestion,
        )
    }
}

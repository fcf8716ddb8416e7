package com.qualeno.messenger.ui.geo

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.GeoAreaDto
import com.qualeno.messenger.data.api.GeoCityDto
import com.qualeno.messenger.data.api.GeoCountryDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Reads and writes of the ladder picker's remembered state, and its list loads, as the action and
// label files of this package call them.

internal fun readDraft(draft: MutableState<GeoLadderPath>): GeoLadderPath = draft.value

internal fun setDraft(draft: MutableState<GeoLadderPath>, value: GeoLadderPath) {
    draft.value = value
}

internal fun readLevel(level: MutableState<GeoLadderLevel>): GeoLadderLevel = level.value

internal fun setLevel(level: MutableState<GeoLadderLevel>, value: GeoLadderLevel) {
    level.value = value
}

internal fun setQuery(query: MutableState<String>, value: String) {
    query.value = value
}

/** A path can be applied once it has a country code and a city. */
internal fun GeoLadderPath.isLocationPathReady(): Boolean {
    val n = normalized()
    return n.countryCode.isNotBlank() && n.city != null
}

/** Active markets first; on failure the error is set and all countries are fetched instead. */
internal fun loadCountries(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    geo: GeoLadderRepository,
    countries: MutableState<List<GeoCountryDto>>,
) {
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { geo.countries(activeOnly = true) }
            .onSuccess { countries.value = it.countries }
            .onFailure { e ->
                error.value = ApiError.message(e)
                runCatching { geo.countries(activeOnly = false) }
                    .onSuccess { countries.value = it.countries }
            }
        loading.value = false
    }
}

/** On failure the list is cleared, so rows of a previous country do not stay. */
internal fun loadCities(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    geo: GeoLadderRepository,
    cities: MutableState<List<GeoCityDto>>,
    code: String,
) {
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { geo.cities(code) }
            .onSuccess { cities.value = it.cities }
            .onFailure { e ->
                error.value = ApiError.message(e)
                cities.value = emptyList()
            }
        loading.value = false
    }
}

/** On failure the list is cleared, so rows of a previous city do not stay. */
internal fun loadAreas(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    geo: GeoLadderRepository,
    areas: MutableState<List<GeoAreaDto>>,
    code: String,
    city: String,
) {
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { geo.areas(code, city) }
            .onSuccess { areas.value = it.areas }
            .onFailure { e ->
                error.value = ApiError.message(e)
                areas.value = emptyList()
            }
        loading.value = false
    }
}

/*
 * Handles picking a country by code: it replaces the draft with a new path for that code, switches
 * to the City level, clears the query and calls loadCities.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.GeoCityDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import kotlinx.coroutines.CoroutineScope

internal class SelectCountryAction(
    private val code: String,
    private val draft: MutableState<GeoLadderPath>,
    private val level: MutableState<GeoLadderLevel>,
    private val query: MutableState<String>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val geo: GeoLadderRepository,
    private val cities: MutableState<List<GeoCityDto>>,
) : () -> Unit {
    override fun invoke() {
        // A blank code returns early, leaving the draft, level, query and cities untouched.
        if (code.isBlank()) return
        // Built from the code alone rather than copied, so earlier selections do not carry over.
        setDraft(draft, GeoLadderPath(code).normalized())
        setLevel(level, GeoLadderLevel.City)
        setQuery(query, "")
        loadCities(scope, loading, error, geo, cities, code)
    }
}

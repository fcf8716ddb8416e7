/*
 * Returns to the Country level, clears the query and calls loadCountries. Unlike the other actions
 * here, it has no precondition and never touches the draft.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.GeoCountryDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderRepository
import kotlinx.coroutines.CoroutineScope

internal class ShowCountriesAction(
    private val level: MutableState<GeoLadderLevel>,
    private val query: MutableState<String>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val geo: GeoLadderRepository,
    private val countries: MutableState<List<GeoCountryDto>>,
) : () -> Unit {
    override fun invoke() {
        // Runs on every call, so repeated taps each call loadCountries again.
        setLevel(level, GeoLadderLevel.Country)
        setQuery(query, "")
        loadCountries(scope, loading, error, geo, countries)
    }
}

/*
 * Goes back to the City level for the draft's country, clearing the query and calling loadCities;
 * it leaves the draft itself as it is.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.GeoCityDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import kotlinx.coroutines.CoroutineScope

internal class ShowCitiesAction(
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
        // A blank country code makes this a no-op, so the level and query stay as they were and
        // loadCities is not called.
        if (readDraft(draft).countryCode.isNotBlank()) {
            setLevel(level, GeoLadderLevel.City)
            setQuery(query, "")
            loadCities(scope, loading, error, geo, cities, readDraft(draft).countryCode)
        }
    }
}

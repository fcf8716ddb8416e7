/*
 * Returns to the Area level for the city already in the draft. When both the country code and the
 * city are present, it switches the level, clears the query and calls loadAreas.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.GeoAreaDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import kotlinx.coroutines.CoroutineScope

internal class ShowAreasAction(
    private val draft: MutableState<GeoLadderPath>,
    private val level: MutableState<GeoLadderLevel>,
    private val query: MutableState<String>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val geo: GeoLadderRepository,
    private val areas: MutableState<List<GeoAreaDto>>,
) : () -> Unit {
    override fun invoke() {
        val city = readDraft(draft).city
        // A blank country, or a null or blank city, makes this do nothing, so the level never
        // moves to Area without a city to load.
        if (readDraft(draft).countryCode.isNotBlank() && !city.isNullOrBlank()) {
            setLevel(level, GeoLadderLevel.Area)
            setQuery(query, "")
            loadAreas(scope, loading, error, geo, areas, readDraft(draft).countryCode, city)
        }
    }
}

/*
 * Handles picking a city: it stores the city in the draft, switches the ladder to Area, clears the
 * query, then calls loadAreas for the draft's country and that city.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.GeoAreaDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import kotlinx.coroutines.CoroutineScope

internal class SelectCityAction(
    private val name: String,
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
        // Area is reset to null so an area chosen under the previous city does not stay in the
        // draft.
        setDraft(draft, readDraft(draft).copy(city = name, area = null).normalized())
        setLevel(level, GeoLadderLevel.Area)
        setQuery(query, "")
        // loadAreas gets the raw name, not the normalized draft city.
        loadAreas(scope, loading, error, geo, areas, readDraft(draft).countryCode, name)
    }
}

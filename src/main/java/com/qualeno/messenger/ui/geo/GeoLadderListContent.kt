/*
 * Renders one step of a country, city, area picker into a lazy list. It reads and passes on shared
 * Compose state holders rather than owning any state. Each call checks the current level once and
 * emits rows for that level alone. Country and city rows get SelectCountryAction and
 * SelectCityAction click handlers, which receive the same draft, level, query, loading, error and
 * list states plus the scope and repository. Area rows and the "Apply without area" button end the
 * flow by passing a finished GeoLadderPath to onApply, and the draft path marks the current choice
 * in bold.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.GeoAreaDto
import com.qualeno.messenger.data.api.GeoCityDto
import com.qualeno.messenger.data.api.GeoCountryDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import com.qualeno.messenger.data.geo.ladderLabel

import kotlinx.coroutines.CoroutineScope

/**
 * Being a (LazyListScope) -> Unit, an instance can be handed directly to a lazy list as its
 * content. qNorm is fixed when the instance is built, so a new query needs a new instance before
 * the list is filtered again. Only the labels and codes are lowercased, so matching assumes qNorm
 * is already lowercase.
 */
private class GeoLadderListContent(
    private val levelState: MutableState<GeoLadderLevel>,
    private val countriesState: MutableState<List<GeoCountryDto>>,
    private val qNorm: String,
    private val loadingState: MutableState<Boolean>,
    private val draftState: MutableState<GeoLadderPath>,
    private val queryState: MutableState<String>,
    private val scope: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val geo: GeoLadderRepository,
    private val citiesState: MutableState<List<GeoCityDto>>,
    private val areasState: MutableState<List<GeoAreaDto>>,
    private val onApply: (GeoLadderPath) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The level is read once, so at most one of the three branches below runs in a single
        // pass.
        val levelIndex = levelState.value
        if (levelIndex == GeoLadderLevel.Country) {
            // A typed query matches either the label or the country code.
            val countries =
                countriesState.value.filter { c ->
                    if (qNorm.isBlank()) true
                    else
                        c.ladderLabel().lowercase().contains(qNorm) ||
                            (c.code ?: "").lowercase().contains(qNorm)
                }
            // The empty message appears only once loading has finished. While a load is running,
            // an empty list shows no rows at all.
            if (!loadingState.value && countries.isEmpty()) {
                lazyColumn.item { Text("No countries", modifier = Modifier.padding(12.dp)) }
            }
            lazyColumn.items(
                items = countries,
                key = { it.code ?: it.ladderLabel() },
            ) { country ->
                val label = country.ladderLabel()
                // A country with a blank label still takes a keyed slot but draws nothing, so it
                // cannot be clicked.
                if (label.isNotBlank()) {
                    Text(
                        label,
                        modifier =
                            Modifier.fillMaxWidth()
                                .clickable(
                                    onClick =
                                        SelectCountryAction(
                                            country.code.orEmpty(),
                                            draftState,
                                            levelState,
                                            queryState,
                                            scope,
                                            loadingState,
                                            errorState,
                                            geo,
                                            citiesState,
                                        )
                                )
                                .padding(horizontal = 4.dp, vertical = 10.dp),
                        fontWeight =
                            if (country.code.equals(draftState.value.countryCode, ignoreCase = true)) FontWeight.Bold
                            else FontWeight.Normal,
                    )
                }
            }
        }
        if (levelIndex == GeoLadderLevel.City) {
            // The message names the draft's country code, so the user sees which country gave no
            // cities.
            if (!loadingState.value && citiesState.value.isEmpty()) {
                lazyColumn.item {
                    Text(
                        "No cities for ${draftState.value.countryCode}. Try another country or widen the name.",
                        modifier = Modifier.padding(12.dp),
                    )
                }
            }
            lazyColumn.items(
                items = citiesState.value,
                key = { it.ladderLabel() },
            ) { city ->
                val label = city.ladderLabel()
                if (label.isNotBlank()) {
                    Text(
                        label,
                        modifier =
                            Modifier.fillMaxWidth()
                                .clickable(
                                    onClick =
                                        SelectCityAction(
                                            label,
                                            draftState,
                                            levelState,
                                            queryState,
                                            scope,
                                            loadingState,
                                            errorState,
                                            geo,
                                            areasState,
                                        )
                                )
                                .padding(horizontal = 4.dp, vertical = 10.dp),
                        fontWeight =
                            if (label.equals(draftState.value.city, ignoreCase = true)) FontWeight.Bold
                            else FontWeight.Normal,
                    )
                }
            }
        }
        if (levelIndex == GeoLadderLevel.Area) {
            // This button is always the first item at the Area level, even during loading. It
            // applies the draft exactly as it stands, with whatever area the draft already holds.
            lazyColumn.item {
                TextButton(
                    onClick = { onApply(draftState.value) },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Apply without area") }
            }
            if (!loadingState.value && areasState.value.isEmpty()) {
                lazyColumn.item { Text("No areas", modifier = Modifier.padding(12.dp)) }
            }
            lazyColumn.items(
                items = areasState.value,
                key = { it.ladderLabel() },
            ) { area ->
                val label = area.ladderLabel()
                // Unlike countries and cities, an area with a blank label is still drawn, shown as
                // a dash. Clicking it applies that blank label as the area.
                Text(
                    label.ifBlank { "—" },
                    modifier =
                        Modifier.fillMaxWidth()
                            .clickable {
                                // The draft is read when the click happens, not when the row is
                                // composed. The country and city therefore come from the draft at
                                // that moment, and only the area comes from the row.
                                onApply(
                                    GeoLadderPath(
                                        countryCode = draftState.value.countryCode,
                                        city = draftState.value.city,
                                        area = label,
                                    )
                                )
                            }
                            .padding(horizontal = 4.dp, vertical = 10.dp),
                )
            }
        }
    }

}

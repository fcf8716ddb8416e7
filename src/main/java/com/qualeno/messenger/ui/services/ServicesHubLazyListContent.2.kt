/*
 * Builds the lazy-list rows for place suggestions on the services hub: an optional header, one
 * clickable row per suggestion and an optional no-match hint. LocationSuggestionListContent is a
 * function object applied to a LazyListScope, and it reads the shared MutableState values through
 * the servicesHubScreenLambda helpers. All other state is passed unchanged to SuggestionClick,
 * which each row uses as its click handler.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.LocationSuggestionDto
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Holds no state of its own; every field is shared with the hosting screen, so writes made by the
 * click handler show up wherever that screen reads the same states.
 */
private class LocationSuggestionListContent(
    private val locationQuery: MutableState<String>,
    private val locationSuggestions: MutableState<List<LocationSuggestionDto>>,
    private val loadHierarchy: Ref.ObjectRef<(String?) -> Unit>,
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto) -> Unit>,
    private val country: MutableState<String>,
    private val city: MutableState<String>,
    private val town: MutableState<String>,
    private val subTown: MutableState<String>,
    private val area: MutableState<String>,
    private val userLat: MutableState<Double?>,
    private val userLng: MutableState<Double?>,
    private val locationPickerMode: MutableState<String?>,
    private val locationLevel: MutableState<String>,
    private val nearMeActive: MutableState<Boolean>,
    private val tokenStore: TokenStore,
    private val step: MutableState<ServicesStep>,
    private val info: MutableState<String?>,
    private val searchQ: MutableState<String>,
    private val searchCategories: MutableState<List<ServiceTaxonomyDto>>,
    private val searchVenues: MutableState<List<ServiceNearbyVenueDto>>,
    private val searchHint: MutableState<String?>,
    private val locationSuggestBusy: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The header appears only while the query is blank, so with a typed query the suggestions
        // render without it.
        if (servicesHubScreenLambda19(locationQuery).isBlank() && servicesHubScreenLambda28(locationSuggestions).isNotEmpty()) {
            scope.item {
                Box(modifier = Modifier.padding(bottom = 4.dp)) { Text(text = "Suggestions (city, country, area)", style = MaterialTheme.typography.labelSmall, color = Color(0xFF666666)) }
            }
        }
        // Reading the list once gives the key lambda and the row content the same snapshot to
        // index into.
        val suggestions = servicesHubScreenLambda28(locationSuggestions)
        // Compose requires lazy-list keys to be unique, so two suggestions that produce equal
        // LocationSuggestionKey values would make the list throw; content type is null for every
        // row.
        scope.items(suggestions.size, { index -> LocationSuggestionKey(suggestions[index]) }, { null }) { index ->
            val s = suggestions[index]
            TextButton(onClick = SuggestionClick(s, loadHierarchy, loadStaff, country, city, town, subTown, area, userLat, userLng, locationPickerMode, locationLevel, nearMeActive, tokenStore, step, info, searchQ, searchCategories, searchVenues, searchHint), modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Falls back from label to city to the literal "Place" when both are null.
                    Text(text = s.label ?: s.city ?: "Place", modifier = Modifier.fillMaxWidth(), color = Color(0xFF2563EB), textAlign = TextAlign.Start)
                    // Capitalises only the first character, so "city" shows as "City"; Locale.ROOT
                    // keeps the casing the same regardless of the device locale.
                    Text(text = s.kind?.replaceFirstChar { it.uppercase(Locale.ROOT) } ?: "Place", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // The length is measured after trimming, so " a " counts as 1 and shows no hint. "ab"
        // shows the hint once the list is empty and no lookup is busy.
        if (servicesHubScreenLambda19(locationQuery).trim().length >= 2 && servicesHubScreenLambda28(locationSuggestions).isEmpty() && !servicesHubScreenLambda31(locationSuggestBusy)) {
            scope.item {
                Box(modifier = Modifier.padding(top = 4.dp)) { Text(text = "No place matched. Try fewer characters (need 2+).", style = MaterialTheme.typography.labelSmall, color = Color(0xFF9CA3AF)) }
            }
        }
    }
}

/*
 * Returns a suspend block that fetches one level of the room location hierarchy from the social
 * repository and turns the items into value-to-label option pairs. It raises the loading flag,
 * clears the free-text query and global hits, then fills the options and error states from the
 * result. The country, city, town and sub-town states are read when the block runs, not when it is
 * built.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope

internal fun ServicesHubRoomHierarchyLoad(
    level: String,
    loadingState: MutableState<Boolean>,
    locationQueryState: MutableState<String>,
    globalLocationHitsState: MutableState<List<Pair<String, String>>>,
    social: SocialRepository,
    countryState: MutableState<String>,
    cityState: MutableState<String>,
    townState: MutableState<String?>,
    subTownState: MutableState<String?>,
    optionsState: MutableState<List<Pair<String, String>>>,
    errorState: MutableState<String?>,
): suspend CoroutineScope.() -> Unit {
    return {
        loadingState.value = true
        locationQueryState.value = ""
        globalLocationHitsState.value = emptyList()
        // The picker's sub_city level is sent to the API as sub_town; every other level passes
        // through unchanged.
        val apiLevel = if (level == "sub_city") "sub_town" else level
        // Errors from the request and from the mapping below are both captured here; a null town
        // is sent as Central.
        runCatching {
            social.roomHierarchy(
                apiLevel,
                null,
                countryCode = countryState.value,
                city = cityState.value,
                town = townState.value ?: "Central",
                subTown = subTownState.value,
            ).map { item ->
                val rawValue = (item.value.ifBlank { item.label }).trim()
                val displayName = item.label.trim()
                val optionName =
                    if (level == "country") {
                        // Blank, too short or code-only labels fall back to the country name for the code.
                        when {
                            // For a country item with value "de" and label "DE", the label equals
                            // the value ignoring case, so the two-letter code goes to
                            // servicesCountryDisplayName.
                            displayName.isBlank() || displayName.equals(rawValue, ignoreCase = true) || displayName.length <= 2 ->
                                if (rawValue.length == 2) servicesCountryDisplayName(rawValue) else rawValue
                            else -> displayName
                        }
                    } else {
                        // Other levels show the trimmed label, or the raw value when the label is
                        // blank.
                        displayName.ifBlank { rawValue }
                    }
                // The first part is what later requests use; at city level, entries whose value is
                // main city or capital in any case are then dropped.
                rawValue to optionName
            }.filterNot { (optionValue, _) ->
                level == "city" && optionValue.lowercase() in setOf("main city", "capital")
            }
        }.onSuccess { list ->
            optionsState.value = list
            errorState.value = null
        }.onFailure { e ->
            optionsState.value = emptyList()
            // The old options are cleared so entries from an earlier level are not shown next to
            // the error.
            errorState.value = ApiError.message(e)
        }
        // runCatching absorbs the failure, so the loading flag clears after either outcome.
        loadingState.value = false
    }
}

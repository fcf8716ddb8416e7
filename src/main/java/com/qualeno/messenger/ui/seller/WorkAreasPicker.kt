/*
 * Turns a seller's chosen service cities into work-area records and back, and shows a chip picker
 * for choosing them. The composable does not hold the selection itself: the caller passes the
 * current set and gets a new set back from each chip tap. Names are trimmed at every step, and
 * blank names are dropped. The caller can override the disclaimer text and the empty-selection
 * hint.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.WorkAreaDto

/** Shown when no service cities are selected. */
internal const val SERVES_CITIES_EMPTY_HINT =
    "No service cities selected — discovery uses your home city only. Empty does not mean you serve worldwide."

/**
 * Used when the caller passes a blank disclaimer and the country code is empty or "AE".
 */
internal const val WORK_AREAS_DEFAULT_HONESTY =
    "Seller-declared service cities on QualeNo — not GPS history, not worldwide unless listed, not Meta / Fresha multi-location."

internal val UAE_SERVICE_CITIES = listOf(
    "Dubai",
    "Abu Dhabi",
    "Sharjah",
    "Ajman",
    "Al Ain",
    "Ras Al Khaimah",
    "Fujairah",
    "Umm Al Quwain",
    "Khor Fakkan",
    "Dibba",
)

/**
 * Names are trimmed before deduplication, so " Dubai" and "Dubai" become one record. Every record
 * shares one country code: " ae " becomes "AE", and a blank code becomes null. Empty input gives
 * an empty list.
 */
internal fun workAreasFromCities(
    cities: Collection<String>,
    countryCode: String? = "AE",
): List<WorkAreaDto> {
    val code = countryCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
    return cities
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
        .map { WorkAreaDto(city = it, countryCode = code) }
}

internal fun citiesFromWorkAreas(
    workAreas: List<WorkAreaDto>?,
    primaryCity: String? = null,
): Set<String> = buildSet {
    // The primary city is added first, and the set keeps insertion order, so it leads the result.
    // A work area with the same name collapses into it. If workAreas is null, the result holds
    // only the primary city.
    primaryCity?.trim()?.takeIf { it.isNotEmpty() }?.let { add(it) }
    workAreas.orEmpty().mapNotNull { it.city?.trim()?.takeIf { c -> c.isNotEmpty() } }
        .forEach { add(it) }
}

/**
 * Multi-select of the cities the seller serves.
 * [homeCity] is appended to [presetCities] when it is not already listed.
 */
@Composable
internal fun WorkAreasCityPicker(
    selectedCities: Set<String>,
    onSelectedChange: (Set<String>) -> Unit,
    modifier: Modifier = Modifier,
    presetCities: List<String> = UAE_SERVICE_CITIES,
    honesty: String? = null,
    emptyHint: String? = null,
    countryCode: String? = "AE",
    homeCity: String? = null,
) {
    val code = countryCode?.trim()?.uppercase().orEmpty()
    val presets = buildList {
        addAll(presetCities)
        // Checks against the list being built, so a trimmed home city that is already a preset is
        // not repeated. For example, "Muscat" is appended last.
        homeCity?.trim()?.takeIf { it.isNotEmpty() && it !in this }?.let { add(it) }
    }
    // Non-UAE tenants still see the UAE presets, so the copy says so.
    val resolvedHonesty = honesty?.takeIf { it.isNotBlank() } ?: if (code.isEmpty() || code == "AE") {
        WORK_AREAS_DEFAULT_HONESTY
    } else {
        "UAE city presets shown for convenience — declare every city you serve. Home city covers others. Seller-declared service cities on QualeNo — not GPS history, not worldwide unless listed, not Meta / Fresha multi-location."
    }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            "Cities you serve",
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            resolvedHonesty,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A selected city that is not a preset gets no chip, but it stays in the set and still
            // appears in the summary line.
            presets.forEach { city ->
                val selected = city in selectedCities
                FilterChip(
                    selected = selected,
                    onClick = {
                        onSelectedChange(
                            if (selected) selectedCities - city else selectedCities + city,
                        )
                    },
                    label = { Text(city) },
                )
            }
        }
        // Cities are listed in the set's iteration order.
        if (selectedCities.isNotEmpty()) {
            Text(
                "Serves: ${selectedCities.joinToString(" · ")}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
            )
        } else {
            // A blank caller hint falls back to the shared default.
            Text(
                emptyHint?.takeIf { it.isNotBlank() } ?: SERVES_CITIES_EMPTY_HINT,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

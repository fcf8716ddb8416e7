/*
 * Shows a dialog that walks the user through picking a country, then a city, then an area, and
 * hands the chosen path to onApply. All state lives in remembered Compose values inside
 * GeoLadderPickerSheet: the current level, a draft path, the three fetched lists, the search text,
 * and the loading and error flags. Loaders launched on the composition's coroutine scope fill the
 * lists from GeoLadderRepository. A keyed effect debounces search text into server-side city and
 * area queries, and chip or row clicks change the level and trim the draft to match. GeoRow and
 * EmptyGeo draw the list rows and the empty-state line.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.GeoAreaDto
import com.qualeno.messenger.data.api.GeoCityDto
import com.qualeno.messenger.data.api.GeoCountryDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import com.qualeno.messenger.data.geo.displayLabel
import com.qualeno.messenger.ui.theme.GlColors

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Three-level geo picker: **Country → City → Area**.
 *
 * Failed loads soft-fail: the error is shown as a line of text and the lists stay usable.
 */
@Composable
fun GeoLadderPickerSheet(
    repository: GeoLadderRepository,
    initial: GeoLadderPath,
    onDismiss: () -> Unit,
    onApply: (GeoLadderPath) -> Unit,
    /** Optional "near me" action shown next to Cancel. */
    onNearMe: (() -> Unit)? = null,
    title: String = "Location",
) {
    // Coroutines launched here are tied to this composition, so loads still running are cancelled
    // when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Starts at Area or City when initial.level() reports that level. Every other result starts at
    // Country.
    var level by remember {
        mutableStateOf(
            when (initial.level()) {
                GeoLadderLevel.Area -> GeoLadderLevel.Area
                GeoLadderLevel.City -> GeoLadderLevel.City
                else -> GeoLadderLevel.Country
            },
        )
    }
    // The draft is the path that clicks build up. It starts as the normalized initial path and
    // reaches the caller only through Apply or an area row.
    var draft by remember { mutableStateOf(initial.normalized()) }
    var countries by remember { mutableStateOf<List<GeoCountryDto>>(emptyList()) }
    var cities by remember { mutableStateOf<List<GeoCityDto>>(emptyList()) }
    var areas by remember { mutableStateOf<List<GeoAreaDto>>(emptyList()) }
    var query by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Counts loads still running that show the spinner, and loading stays true until the count
    // reaches zero. Example: countries and cities start together, so the count is 2. When
    // countries finish it is 1 and the spinner stays. When cities finish it is 0 and the spinner
    // hides.
    var pendingLoads by remember { mutableStateOf(0) }
    // Each cities or areas load takes the next generation number, and its result is kept only if
    // no newer load has started since. Example: a search for "Ber" takes gen 3 and "Berl" takes
    // gen 4. If gen 3 answers last, its list or error is dropped.
    var citiesGen by remember { mutableStateOf(0) }
    var areasGen by remember { mutableStateOf(0) }

    fun loadCountries() {
        scope.launch {
            // The count is raised inside the coroutine and lowered only after both fetch attempts
            // end, so the spinner also covers the fallback fetch.
            pendingLoads++
            loading = true
            error = null
            // An active-only fetch is tried first. On failure the error is set and a fetch of all
            // countries is tried. That error is not cleared if the retry fills the list.
            runCatching { repository.countries(activeOnly = true) }
                .onSuccess { countries = it.countries }
                .onFailure { e ->
                    error = ApiError.message(e) ?: e.message ?: "Countries unavailable — soft-fail"
                    // If this fallback also fails, its error is ignored and countries keeps
                    // whatever list it held before.
                    runCatching { repository.countries(activeOnly = false) }
                        .onSuccess { countries = it.countries }
                }
            pendingLoads--
            loading = pendingLoads > 0
        }
    }

    // showSpinner guards both the increment and the decrement, which keeps pendingLoads balanced.
    // Search-driven calls pass false, so typing does not flash the spinner.
    fun loadCities(code: String, q: String? = null, showSpinner: Boolean = true) {
        scope.launch {
            // The pre-increment makes this call the newest generation before the fetch suspends.
            val gen = ++citiesGen
            if (showSpinner) { pendingLoads++; loading = true }
            // The error is cleared at once, even for a request that a newer one may later
            // supersede.
            error = null
            runCatching { repository.cities(code, q) }
                .onSuccess { if (gen == citiesGen) cities = it.cities }
                .onFailure { e ->
                    if (gen != citiesGen) return@onFailure
                    error = ApiError.message(e) ?: e.message ?: "Cities unavailable — soft-fail"
                    // A failure in the current generation empties the list instead of leaving
                    // stale cities, which lets the empty-state row appear under the error.
                    cities = emptyList()
                }
            if (showSpinner) { pendingLoads--; loading = pendingLoads > 0 }
        }
    }

    // Works the same way as loadCities, but uses areasGen and needs both the country code and the
    // city label.
    fun loadAreas(code: String, city: String, q: String? = null, showSpinner: Boolean = true) {
        scope.launch {
            val gen = ++areasGen
            if (showSpinner) { pendingLoads++; loading = true }
            error = null
            runCatching { repository.areas(code, city, q) }
                .onSuccess { if (gen == areasGen) areas = it.areas }
                .onFailure { e ->
                    if (gen != areasGen) return@onFailure
                    error = ApiError.message(e) ?: e.message ?: "Areas unavailable — soft-fail"
                    areas = emptyList()
                }
            if (showSpinner) { pendingLoads--; loading = pendingLoads > 0 }
        }
    }

    // Keyed on Unit, so it runs once when the dialog enters composition and never on
    // recomposition. It fetches the lists that the starting level needs.
    LaunchedEffect(Unit) {
        when (level) {
            GeoLadderLevel.Country -> loadCountries()
            GeoLadderLevel.City -> {
                loadCountries()
                draft.countryCode.takeIf { it.isNotBlank() }?.let { loadCities(it) }
            }
            GeoLadderLevel.Area -> {
                loadCountries()
                // Area needs both a country and a city. Without them only countries load, and the
                // area list stays empty.
                if (draft.countryCode.isNotBlank() && !draft.city.isNullOrBlank()) {
                    loadCities(draft.countryCode)
                    loadAreas(draft.countryCode, draft.city!!)
                }
            }
        }
    }

    // Restarts whenever the level, the draft's country or city, or the query changes. A restart
    // cancels the pending delay, so typing sends one request 320 ms after the last keystroke. It
    // also runs on first composition and after chip or row clicks, so those loads are requested
    // twice. The later request gets the higher generation, and its result wins.
    LaunchedEffect(level, draft.countryCode, draft.city, query) {
        when (level) {
            GeoLadderLevel.City -> {
                if (draft.countryCode.isBlank()) return@LaunchedEffect
                delay(320)
                // A blank query becomes null, which means no filter. For example, "  ber " is sent
                // as "ber". The spinner shows only when the query is blank.
                loadCities(draft.countryCode, query.trim().ifBlank { null }, showSpinner = query.isBlank())
            }
            GeoLadderLevel.Area -> {
                // With no city in the draft, no area request is made. The Country level falls to
                // the else branch because countries are filtered locally below.
                val city = draft.city ?: return@LaunchedEffect
                if (draft.countryCode.isBlank()) return@LaunchedEffect
                delay(320)
                loadAreas(
                    draft.countryCode,
                    city,
                    query.trim().ifBlank { null },
                    showSpinner = query.isBlank(),
                )
            }
            else -> Unit
        }
    }

    // Back press and taps outside call onDismiss. The dialog stays up for as long as the caller
    // keeps composing it, including after onApply.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Column {
                Text(title, fontWeight = FontWeight.SemiBold)
                // The subtitle shows the step number and the parent already chosen: the country
                // code at City and the city label at Area.
                Text(
                    when (level) {
                        GeoLadderLevel.Country -> "1/3 Country"
                        GeoLadderLevel.City -> "2/3 City · ${draft.countryCode}"
                        GeoLadderLevel.Area -> "3/3 Area · ${draft.city}"
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = GlColors.OnSurfaceVariant,
                )
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    "Lumenfield owned geo (country → city → area) — not Google Places / Fresha Maps.",
                    style = MaterialTheme.typography.labelSmall,
                    color = GlColors.OnSurfaceVariant,
                )
                // Breadcrumb / chip row
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Always enabled, and reloads the country list on every click. The draft is
                    // kept, so the City chip stays enabled.
                    FilterChip(
                        selected = level == GeoLadderLevel.Country,
                        onClick = {
                            level = GeoLadderLevel.Country
                            query = ""
                            loadCountries()
                        },
                        label = { Text("1 Country") },
                    )
                    // Resetting the draft to countryCode alone drops the city, area, town and
                    // sub-town. It is enabled only once a country is set.
                    FilterChip(
                        selected = level == GeoLadderLevel.City,
                        onClick = {
                            level = GeoLadderLevel.City
                            draft = GeoLadderPath(countryCode = draft.countryCode)
                            query = ""
                            if (draft.countryCode.isNotBlank()) loadCities(draft.countryCode)
                        },
                        label = { Text("2 City") },
                        enabled = draft.countryCode.isNotBlank(),
                    )
                    // The rebuilt draft keeps only countryCode and city. Any area, town and
                    // sub-town are dropped.
                    FilterChip(
                        selected = level == GeoLadderLevel.Area,
                        onClick = {
                            level = GeoLadderLevel.Area
                            draft = GeoLadderPath(
                                countryCode = draft.countryCode,
                                city = draft.city,
                            )
                            query = ""
                            if (!draft.city.isNullOrBlank() && draft.countryCode.isNotBlank()) {
                                loadAreas(draft.countryCode, draft.city!!)
                            }
                        },
                        label = { Text("3 Area") },
                        enabled = !draft.city.isNullOrBlank(),
                    )
                }

                // One query is shared by all levels, which is why every level change in the clicks
                // below resets it to "".
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = {
                        Text(
                            when (level) {
                                GeoLadderLevel.Country -> "Search country…"
                                GeoLadderLevel.City -> "Search city…"
                                GeoLadderLevel.Area -> "Search area…"
                            },
                        )
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Shown while pendingLoads is above zero. Search requests without the spinner do
                // not affect it.
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.CenterHorizontally).padding(8.dp),
                        strokeWidth = 2.dp,
                        color = GlColors.Primary,
                    )
                }
                // Errors appear as a muted line of text, not a blocking state, and the list below
                // remains clickable.
                error?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = GlColors.OnSurfaceVariant,
                    )
                }

                // Computed on each composition and used only by the Country branch, since cities
                // and areas are already filtered by the server query.
                val q = query.trim().lowercase()
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    when (level) {
                        GeoLadderLevel.Country -> {
                            // Matches the label or the code, ignoring case. For example, q "de"
                            // keeps a country coded "DE" even when its label lacks "de". A null
                            // code counts as empty.
                            val filtered = countries.filter {
                                q.isBlank() ||
                                    it.displayLabel().lowercase().contains(q) ||
                                    (it.code ?: "").lowercase().contains(q)
                            }
                            // Compose requires unique keys in a lazy list, so country codes must
                            // not repeat. A click uppercases the code, moves to City and loads
                            // that country's cities.
                            items(filtered, key = { it.code.orEmpty() }) { c ->
                                GeoRow(
                                    primary = c.displayLabel(),
                                    secondary = c.code,
                                    detail = null,
                                    onClick = {
                                        draft = GeoLadderPath(
                                            countryCode = c.code.orEmpty().uppercase(),
                                        )
                                        level = GeoLadderLevel.City
                                        query = ""
                                        loadCities(draft.countryCode)
                                    },
                                )
                            }
                            // Waits for loading to end so the message does not appear during a
                            // fetch. It also appears when a search matches no loaded country.
                            if (filtered.isEmpty() && !loading) {
                                item { EmptyGeo("No countries — Volume 0 → brain worklist / Fresha import") }
                            }
                        }
                        GeoLadderLevel.City -> {
                            // The key combines country code and city label, so city labels must be
                            // unique within one country. A click records the city and moves to
                            // Area.
                            items(cities, key = { c -> "${draft.countryCode}|${c.displayLabel()}" }) { city ->
                                GeoRow(
                                    primary = city.displayLabel(),
                                    secondary = null,
                                    detail = null,
                                    onClick = {
                                        draft = GeoLadderPath(
                                            countryCode = draft.countryCode,
                                            city = city.displayLabel(),
                                        )
                                        level = GeoLadderLevel.Area
                                        query = ""
                                        loadAreas(draft.countryCode, city.displayLabel())
                                    },
                                )
                            }
                            // Requires a country code so the message never names a blank code. It
                            // also shows after a failed or empty city search.
                            if (cities.isEmpty() && draft.countryCode.isNotBlank() && !loading) {
                                item { EmptyGeo("No cities in ${draft.countryCode} — soft-fail stub") }
                            }
                        }
                        GeoLadderLevel.Area -> {
                            // Area labels are the list key and must not repeat within one city.
                            // Choosing an area applies right away and bypasses the Apply button.
                            // The city comes from the area row, not the draft.
                            items(areas, key = { it.displayLabel() }) { a ->
                                GeoRow(
                                    primary = a.displayLabel(),
                                    secondary = a.city,
                                    detail = null,
                                    onClick = {
                                        onApply(
                                            GeoLadderPath(
                                                countryCode = draft.countryCode,
                                                city = a.city,
                                                area = a.displayLabel(),
                                            ).normalized(),
                                        )
                                    },
                                )
                            }
                            // Requires a city so the message never names a missing one. It shows
                            // only once no spinner load is running.
                            if (areas.isEmpty() && !draft.city.isNullOrBlank() && !loading) {
                                item { EmptyGeo("No areas in ${draft.city} — soft-fail stub") }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    error = null
                    val path = draft.normalized()
                    if (!path.isLocationPathReady()) {
                        // Reachable only when the draft has a city but normalized() or
                        // isLocationPathReady() still rejects it, because the button is disabled
                        // without a city.
                        error = "Choose a city before Apply"
                        return@TextButton
                    }
                    onApply(path)
                },
                enabled = !draft.city.isNullOrBlank(),
            ) { Text("Apply location") }
        },
        dismissButton = {
            Row {
                // The Near me button is drawn only when a callback is supplied. The dialog does
                // not close by itself on that click.
                if (onNearMe != null) {
                    TextButton(onClick = onNearMe) { Text("Near me") }
                }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
    )
}

/**
 * Draws one tappable row: the primary text, then an optional muted secondary line and an optional
 * detail line in the primary color. A line whose value is null is left out.
 */
@Composable
private fun GeoRow(
    primary: String,
    secondary: String?,
    detail: String?,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            Text(primary, style = MaterialTheme.typography.bodyMedium)
            secondary?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelSmall,
                    color = GlColors.OnSurfaceVariant,
                )
            }
            detail?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelSmall,
                    color = GlColors.Primary,
                )
            }
        }
    }
}

/**
 * Muted, padded text used as the single item in a lazy list that has no rows to show.
 */
@Composable
private fun EmptyGeo(msg: String) {
    Text(
        msg,
        modifier = Modifier.padding(12.dp),
        style = MaterialTheme.typography.bodySmall,
        color = GlColors.OnSurfaceVariant,
    )
}

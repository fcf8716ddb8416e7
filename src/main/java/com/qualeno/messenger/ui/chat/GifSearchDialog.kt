/*
 * Shows a dialog for searching GIFs through ChatRepository, keeping favorites saved on the device,
 * and picking a GIF URL or a reaction sticker. Changes to the query or tab restart an effect that
 * waits briefly, calls chat.searchGifs, then hands the response or exception to applySearchSuccess
 * or applySearchFailure. Most dialog state lives in MutableState holders that are passed to
 * top-level helpers, so those helpers write the same values the composable reads. Favorites are
 * read from GifFavoritesStore and filtered by isUsableUrl before display. A flash line clears
 * itself after 1400 ms and is set only while no error or warning is showing.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.GifFavoritesStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.GifResultDto
import com.qualeno.messenger.data.api.GifSearchResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Points at the same list object as MESSAGE_REACTION_STICKERS, so any change to that list shows up
 * here too.
 */
val REACTION_STICKER_EMOJIS: List<String> = MESSAGE_REACTION_STICKERS

/**
 * Two-tab dialog: Search (tab 0) and Favorites (tab 1). onPickUrl receives the URL of a tapped
 * GIF. onDismiss is wired both to Close and to an outside dismiss request. The reaction sticker
 * strip appears only when onPickReactionSticker is non-null.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GifSearchDialog(
    chat: ChatRepository,
    onDismiss: () -> Unit,
    onPickUrl: (String) -> Unit,
    onPickReactionSticker: ((String) -> Unit)? = null,
) {
    val ctx = LocalContext.current
    // Each value is kept as a State object plus a delegated var. The var is used inside the
    // composable, and the State object is passed to the helpers. q starts as "happy", so the first
    // composition searches for that word.
    val qState = remember { mutableStateOf("happy") }
    var q by qState
    val resultsState = remember { mutableStateOf<List<GifResultDto>>(emptyList()) }
    var results by resultsState
    // The store is created once per composition. The initial favorites list is read from it
    // synchronously during the first composition.
    val favStore = remember { GifFavoritesStore(ctx) }
    val favoritesState = remember { mutableStateOf(favStore.favorites()) }
    var favorites by favoritesState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val softWarnState = remember { mutableStateOf<String?>(null) }
    var softWarn by softWarnState
    val sourceState = remember { mutableStateOf<String?>(null) }
    var source by sourceState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val flashState = remember { mutableStateOf<String?>(null) }
    var flash by flashState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val favBusyState = remember { mutableStateOf(false) }
    var favBusy by favBusyState
    val favWarnState = remember { mutableStateOf<String?>(null) }
    var favWarn by favWarnState
    val favErrorState = remember { mutableStateOf<String?>(null) }
    var favError by favErrorState
    // 0 selects the Search tab and 1 selects Favorites, matching the two FilterChips below.
    val tabState = remember { mutableIntStateOf(0) }
    var tab by tabState
    var confirmClearFavorites by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Read on every recomposition. It picks between "Refreshing" and "Searching" wording,
    // depending on whether older results are still on screen.
    val hasResults = results.isNotEmpty()

    // Recomputed only when the favorites list reference changes. Entries with unusable URLs are
    // dropped, so the chip count, the clear-confirmation count and the grid all see the filtered
    // list.
    val favoritesOnly = remember(favorites) {
        favorites.filter { GifFavoritesStore.isUsableUrl(it.url) }
    }

    // Rereads the store synchronously. Used after clearing, where no spinner or failure handling
    // is needed.
    fun refreshFavorites() {
        favorites = favStore.favorites()
    }

    // The grid's data: favorites on tab 1, otherwise the latest search results.
    val shown = if (tab == 1) favoritesOnly else results

    // Keyed on the flash text, so a new message cancels the pending timer and starts a fresh 1400
    // ms wait. Setting the same text again does not restart the timer because the key is
    // unchanged.
    LaunchedEffect(flash) {
        if (flash != null) {
            delay(1400)
            flash = null
        }
    }

    // Compose cancels the running block whenever q or tab changes, so the delays below act as a
    // debounce. Typing "lol" quickly starts three runs, and only the last one outlives its 390 ms
    // wait and reaches searchGifs.
    LaunchedEffect(q, tab) {
        // Leaving the Search tab cancels any search still waiting here, and its busy flag with it.
        if (tab != 0) {
            busy = false
            return@LaunchedEffect
        }
        // Cancels any manual search from runSearch, so its result cannot land after, and
        // overwrite, this newer query.
        manualSearchJob?.cancel()
        val term = q.trim()
        // A blank query loads the bundled "happy" pack locally with no network call and shows a
        // hint in place of an error.
        if (term.isEmpty()) {
            results = dedupe(BundledGifPack.filter("happy"))
            source = "bundled"
            message = "Type a word to search, or pick a suggestion below."
            error = null
            softWarn = null
            busy = false
            return@LaunchedEffect
        }
        // Cleared before the wait so an old error or warning does not sit beside the spinner.
        busy = true
        error = null
        softWarn = null
        // The two delays add up to a 390 ms pause. A keystroke during the pause cancels this run
        // before any request is made.
        delay(350)
        delay(40)
        runCatching { chat.searchGifs(term) }
            .onSuccess { applySearchSuccess(errorState, softWarnState, resultsState, sourceState, messageState, term, it) }
            .onFailure {
                // runCatching also catches the cancellation thrown when a newer query supersedes
                // this run. Rethrowing it stops a stale run from writing failure state.
                if (it is CancellationException) throw it
                applySearchFailure(errorState, softWarnState, resultsState, sourceState, messageState, flashState, term, it)
            }
        // Reached only when the run completes. A cancelled run leaves busy for the next run to
        // set, or for the tab check above to reset.
        busy = false
    }

    // Entering Favorites reloads the store with the spinner on. favoritesOnly is passed as it
    // stands at launch, and the failure branch reads that snapshot.
    LaunchedEffect(tab) {
        if (tab == 1) {
            refreshFavoritesHonest(
                scope, favBusyState, favWarnState, favErrorState, favStore, favoritesState, favoritesOnly, true,
            )
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("Close") } },
        title = {
            Column {
                // Branch order matters. On tab 0 with busy true, results present and source
                // "tenor", the tenor branch fails its !busy test, so the title reads
                // "Refreshing…".
                Text(
                    when {
                        tab == 1 && favBusy && favoritesOnly.isNotEmpty() -> "Refreshing favorites…"
                        tab == 1 && favBusy -> "Loading favorites…"
                        tab == 1 -> "Favorite GIFs"
                        source == "tenor" && !busy -> "GIF search"
                        busy && tab == 0 && hasResults -> "Refreshing…"
                        busy && tab == 0 -> "Searching…"
                        else -> "GIFs"
                    },
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    if (tab == 1) {
                        "Tap to send · star to unfavorite · saved on this device"
                    } else {
                        "Tap to send · star or long-press to favorite"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        text = {
            Column {
                // Flash is hidden whenever any search or favorites message is set, so the flash
                // line never competes with them.
                if (error == null && softWarn == null && favError == null && favWarn == null) {
                    flash?.let {
                        Text(
                            it,
                            modifier = Modifier.padding(bottom = 6.dp),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = tab == 0,
                        onClick = { tab = 0 },
                        label = { Text("Search") },
                    )
                    FilterChip(
                        selected = tab == 1,
                        onClick = { tab = 1 },
                        label = { Text("Favorites · ${favoritesOnly.size}") },
                    )
                }
                // The sticker strip appears only on the Search tab, and only when a sticker
                // callback was supplied.
                if (onPickReactionSticker != null && tab == 0) {
                    ReactionStickersStrip(
                        onPick = onPickReactionSticker,
                        focusInSearchLabel = true,
                    )
                }
                // Editing the field, tapping a suggestion, or tapping Clear all change q, which
                // restarts the search effect above. Clearing leads to the bundled "happy" branch.
                if (tab == 0) {
                    OutlinedTextField(
                        value = q,
                        onValueChange = { q = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        label = { Text(if (source == "tenor") "Search Tenor" else "Search GIFs") },
                        trailingIcon = {
                            if (q.isNotEmpty()) {
                                IconButton(onClick = { q = "" }) {
                                    Icon(Icons.Filled.Clear, contentDescription = "Clear")
                                }
                            }
                        },
                        singleLine = true,
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        listOf("happy", "love", "lol", "fire", "bye").forEach { tag ->
                            TextButton(onClick = { q = tag }) { Text(tag) }
                        }
                    }
                } else if (favoritesOnly.isNotEmpty()) {
                    // Opens the confirmation dialog at the end of this composable; nothing is
                    // removed until it is confirmed.
                    TextButton(
                        onClick = { confirmClearFavorites = true },
                        modifier = Modifier.padding(top = 4.dp),
                    ) {
                        Text("Clear all favorites")
                    }
                }
                // The message is hidden while an error shows. It can appear together with
                // softWarn, for example when a failed refresh keeps the last results.
                if (message != null && error == null && tab == 0) {
                    Text(
                        message!!,
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (softWarn != null && tab == 0) {
                    Text(
                        softWarn!!,
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.tertiary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (favWarn != null && tab == 1) {
                    Text(
                        favWarn!!,
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.tertiary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (favError != null && tab == 1) {
                    Text(
                        favError!!,
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Shown only when there are favorites to keep and a favorites message is set. When
                // favorites are empty, the empty-state block further down offers its own Retry and
                // Dismiss.
                if (tab == 1 && favoritesOnly.isNotEmpty() && (favWarn != null || favError != null) && !favBusy) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(
                            onClick = RefreshFavoritesAction(
                                scope, favBusyState, favWarnState, favErrorState, favStore, favoritesState, favoritesOnly,
                            ),
                            enabled = !favBusy,
                        ) {
                            Text("Retry")
                        }
                        TextButton(
                            onClick = DismissFavHonestyAction(favWarnState, favErrorState),
                            enabled = !favBusy,
                        ) {
                            Text("Dismiss")
                        }
                    }
                }
                // applySearchFailure sets error only when no results or fallback remain, so this
                // row and the softWarn row below are not shown together.
                if (error != null && tab == 0) {
                    Text(
                        error!!,
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(
                            onClick = QuerySearchRetryAction(
                                qState, scope, busyState, errorState, softWarnState, chat, resultsState, sourceState, messageState, flashState,
                            ),
                            enabled = !busy,
                        ) {
                            Text("Retry search")
                        }
                        TextButton(
                            onClick = HonestyDismissRetryAction(errorState, softWarnState),
                            enabled = !busy,
                        ) {
                            Text("Dismiss")
                        }
                    }
                }
                // The error test keeps this row from duplicating the Retry and Dismiss buttons in
                // the error row above.
                if (softWarn != null && error == null && tab == 0) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(
                            onClick = QuerySearchRetryAction(
                                qState, scope, busyState, errorState, softWarnState, chat, resultsState, sourceState, messageState, flashState,
                            ),
                            enabled = !busy,
                        ) {
                            Text("Retry search")
                        }
                        TextButton(
                            onClick = HonestyDismissRetryAction(errorState, softWarnState),
                            enabled = !busy,
                        ) {
                            Text("Dismiss")
                        }
                    }
                }
                // A spinner for the Search tab only. Favorites loading has its own spinner row
                // just below.
                if (busy && tab == 0) {
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Text(
                            if (hasResults) "Refreshing GIFs…" else "Searching GIFs…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                if (favBusy && tab == 1) {
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Text(
                            if (favoritesOnly.isNotEmpty()) "Refreshing favorites…" else "Loading favorites…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // On the Search tab, favorites also appear as a horizontal row above the results
                // grid.
                if (tab == 0 && favoritesOnly.isNotEmpty()) {
                    Text(
                        "Favorites",
                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    LazyRow(
                        contentPadding = PaddingValues(bottom = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        content = FavoritesRowContent(
                            favoritesOnly, onPickUrl, favStore, favoritesState, errorState, softWarnState,
                            favErrorState, favWarnState, flashState,
                        ),
                    )
                }
                // A fixed two-column grid capped at 320 dp. While the active tab is loading, it
                // stays visible at 0.55 alpha instead of being cleared, so older items remain
                // visible during the refresh.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 320.dp)
                        .padding(top = 8.dp)
                        .alpha(if ((busy && tab == 0) || (favBusy && tab == 1)) 0.55f else 1f),
                    contentPadding = PaddingValues(bottom = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    content = GifResultsGridContent(
                        shown, favStore, onPickUrl, favoritesState, errorState, softWarnState, favErrorState,
                        favWarnState, flashState,
                    ),
                )
                // Checks run in order. For example, on tab 0 with no error or warning and q set to
                // spaces, the q.isBlank branch is chosen before the generic "No GIFs matched"
                // text.
                if (!busy && !favBusy && shown.isEmpty()) {
                    Text(
                        when {
                            tab == 1 && favError != null ->
                                "Favorites couldn't load. Tap Retry or Dismiss — we won't invent favorite GIFs."
                            tab == 1 && favWarn != null ->
                                "Nothing in favorites to show yet. Tap Retry or Dismiss, or Browse Search."
                            tab == 1 ->
                                "No favorite GIFs yet. Star a GIF from Search to save it here."
                            error != null ->
                                "Search failed and no curated pack matched. Tap Retry or Dismiss — we won't invent GIF sends."
                            softWarn != null ->
                                "Nothing to show yet. Tap Retry search or Dismiss, or try another word."
                            q.isBlank() ->
                                "No GIFs to show. Type a search or pick a suggestion."
                            else ->
                                "No GIFs matched “${q.trim()}”. Try another word, Clear, or Gallery GIF from Stickers."
                        },
                        modifier = Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // On the Favorites tab, Browse Search switches back to tab 0 through the
                        // tab state object.
                        if (tab == 1) {
                            TextButton(
                                onClick = FavoritesRefreshAction(
                                    scope, favBusyState, favWarnState, favErrorState, favStore, favoritesState, favoritesOnly,
                                ),
                                enabled = !favBusy,
                            ) {
                                Text("Retry")
                            }
                            TextButton(
                                onClick = FavHonestyDismissAction(favWarnState, favErrorState),
                                enabled = !favBusy,
                            ) {
                                Text("Dismiss")
                            }
                            TextButton(onClick = SetTabAction(tabState)) {
                                Text("Browse Search")
                            }
                        } else {
                            // Retry and Dismiss appear only when a search error or warning
                            // explains the empty grid; Clear and Search again are offered in the
                            // other cases.
                            if (error != null || softWarn != null) {
                                TextButton(
                                    onClick = RunSearchAction(
                                        qState, scope, busyState, errorState, softWarnState, chat, resultsState, sourceState, messageState, flashState,
                                    ),
                                    enabled = !busy,
                                ) {
                                    with(RetryLabel(softWarnState, errorState)) { invoke() }
                                }
                                TextButton(
                                    onClick = HonestyDismissAction(errorState, softWarnState),
                                    enabled = !busy,
                                ) {
                                    Text("Dismiss")
                                }
                            }
                            if (q.isNotBlank()) {
                                TextButton(onClick = { q = "" }) {
                                    Text("Clear")
                                }
                            }
                            TextButton(
                                onClick = QuerySearchAction(
                                    qState, scope, busyState, errorState, softWarnState, chat, resultsState, sourceState, messageState, flashState,
                                ),
                                enabled = !busy,
                            ) {
                                Text("Search again")
                            }
                        }
                    }
                }
            }
        },
    )

    // Confirming clears the store, rereads it, and clears the favorites messages. The flash is set
    // only when no search error or warning is showing, matching the rule used in toggleFavorite.
    if (confirmClearFavorites) {
        AlertDialog(
            onDismissRequest = { confirmClearFavorites = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        favStore.clear()
                        refreshFavorites()
                        favWarn = null
                        favError = null
                        confirmClearFavorites = false
                        if (error == null && softWarn == null) {
                            flash = "Favorites cleared"
                        }
                    },
                ) { Text("Clear") }
            },
            dismissButton = {
                TextButton(onClick = { confirmClearFavorites = false }) { Text("Cancel") }
            },
            title = { Text("Clear favorites?") },
            text = {
                Text(
                    "Remove all ${favoritesOnly.size} saved GIF(s) from favorites. " +
                        "You can star them again from Search. Search results are not cleared.",
                )
            },
        )
    }
}

/**
 * Trims each URL, skips entries whose URL isUsableUrl rejects, and keeps only the first entry for
 * each URL. A missing or unusable preview falls back to the URL itself. For example, [a, " a ", b
 * with no preview] becomes [a, b with previewUrl = b's URL].
 */
private fun dedupe(list: List<GifResultDto>): List<GifResultDto> {
    val seen = mutableSetOf<String>()
    val out = mutableListOf<GifResultDto>()
    for (r in list) {
        val url = r.url?.trim().orEmpty()
        if (!GifFavoritesStore.isUsableUrl(url)) continue
        if (url in seen) continue
        seen.add(url)
        val preview = r.previewUrl?.takeIf { GifFavoritesStore.isUsableUrl(it) } ?: url
        out.add(r.copy(url = url, previewUrl = preview))
    }
    return out
}

/**
 * Clears the search error and the search warning together, so both message rows and their buttons
 * disappear.
 */
internal fun dismissHonesty(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
) {
    error.value = null
    softWarn.value = null
}

/**
 * An empty server result list is replaced with the bundled pack filtered by the term before dedupe
 * runs.
 */
private fun applySearchSuccess(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    results: MutableState<List<GifResultDto>>,
    source: MutableState<String?>,
    message: MutableState<String?>,
    term: String,
    r: GifSearchResponse,
) {
    results.value = dedupe(r.results.ifEmpty { BundledGifPack.filter(term) })
    source.value = r.source
    softWarn.value = null
    error.value = null
    // Precedence: an explicit configured == false wins (a null configured does not count), then
    // any non-blank server message, then a label for bundled sources. Tenor and unknown sources
    // get no message.
    message.value = when {
        r.configured == false -> r.message ?: "Curated GIF pack (set MESSENGER_TENOR_API_KEY for Tenor search)."
        !r.message.isNullOrBlank() -> r.message
        r.source == "bundled" || r.source == "bundled_fallback" -> "Curated GIF pack"
        r.source == "tenor" -> null
        else -> null
    }
    // The "No GIFs matched" text is used only when the branches above left no message, so a server
    // message is kept even when nothing can be shown.
    if (results.value.isEmpty()) {
        message.value = message.value ?: "No GIFs matched “$term”."
    }
}

/**
 * Chooses between keeping the current results, falling back to the bundled pack, or showing an
 * error.
 */
private fun applySearchFailure(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    results: MutableState<List<GifResultDto>>,
    source: MutableState<String?>,
    message: MutableState<String?>,
    flash: MutableState<String?>,
    term: String,
    e: Throwable,
) {
    // Computed up front, but used only when there are no current results to keep.
    val fallback = dedupe(BundledGifPack.filter(term))
    // Any non-empty list counts here, including bundled results from an earlier blank query. Those
    // results stay on screen with a soft warning instead of an error.
    if (results.value.isNotEmpty()) {
        softWarn.value = "Couldn't refresh · showing last GIFs"
        error.value = null
        message.value = message.value ?: "Showing last search results"
        flash.value = null
        return
    }
    results.value = fallback
    source.value = "bundled_local"
    error.value = null
    // An error appears only when the bundled pack also has nothing for the term. It uses
    // ApiError's text, or a default when that text is blank.
    if (fallback.isEmpty()) {
        softWarn.value = null
        error.value = ApiError.message(e).ifBlank { "Couldn't search GIFs" }
        message.value = null
        flash.value = null
    } else {
        softWarn.value = "Search unavailable · showing curated pack"
        message.value = "Offline curated pack"
        error.value = null
    }
}

/**
 * A file-level variable shared by every dialog instance, and it outlives any single composition.
 * runSearch replaces it, and the search effect cancels it before each new query.
 */
private var manualSearchJob: Job? = null

// Manual search for the Retry and Search again buttons. A newer manual search or a new
// search from the (q, tab) effect cancels it.
internal fun runSearch(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    chat: ChatRepository,
    results: MutableState<List<GifResultDto>>,
    source: MutableState<String?>,
    message: MutableState<String?>,
    flash: MutableState<String?>,
    qRaw: String,
) {
    // Cancels the previous manual search so only the newest manual request can write results.
    manualSearchJob?.cancel()
    manualSearchJob = scope.launch {
        // A blank query searches "happy" over the network here, while the effect's blank branch
        // uses only the bundled pack.
        val term = qRaw.trim().ifBlank { "happy" }
        busy.value = true
        error.value = null
        softWarn.value = null
        // An 80 ms pause before the request, during which busy is already true.
        delay(80)
        runCatching { chat.searchGifs(term) }
            .onSuccess { applySearchSuccess(error, softWarn, results, source, message, term, it) }
            .onFailure {
                // Rethrown so that a search cancelled by a newer one, or by the effect, writes no
                // failure state.
                if (it is CancellationException) throw it
                applySearchFailure(error, softWarn, results, source, message, flash, term, it)
            }
        busy.value = false
    }
}

/** Clears the favorites warning and error. */
internal fun dismissFavHonesty(
    favWarn: MutableState<String?>,
    favError: MutableState<String?>,
) {
    favWarn.value = null
    favError.value = null
}

/**
 * Reloads favorites from the store. On failure keeps the last list with a warning,
 * or shows an error and an empty list when there was nothing to keep.
 */
internal fun refreshFavoritesHonest(
    scope: CoroutineScope,
    favBusy: MutableState<Boolean>,
    favWarn: MutableState<String?>,
    favError: MutableState<String?>,
    favStore: GifFavoritesStore,
    favorites: MutableState<List<GifResultDto>>,
    favoritesOnly: List<GifResultDto>,
    showBusySpinner: Boolean,
) {
    // With showBusySpinner set, the old messages are cleared and the spinner is on before the
    // store is read.
    scope.launch {
        if (showBusySpinner) {
            favBusy.value = true
            favWarn.value = null
            favError.value = null
            delay(80)
        }
        // The store read runs inside the launched coroutine on the scope's dispatcher; exceptions
        // it throws, other than cancellation, go to onFailure.
        runCatching { favStore.favorites() }
            .onSuccess {
                favorites.value = it
                favWarn.value = null
                favError.value = null
            }
            .onFailure {
                // Uses the favoritesOnly snapshot passed in, not the current state. A non-empty
                // snapshot keeps the list with a warning; an empty one sets an error and an empty
                // list.
                if (favoritesOnly.isNotEmpty()) {
                    favWarn.value = "Couldn't refresh favorites · showing last list"
                    favError.value = null
                } else {
                    favError.value = "Couldn't load favorites"
                    favWarn.value = null
                    favorites.value = emptyList()
                }
            }
        // Reset even when the spinner was not requested.
        favBusy.value = false
    }
}

/**
 * Flips one GIF in the store, then rereads the whole list instead of editing it in place. The
 * rebuilt list gives favoritesOnly a new reference, so it recomputes.
 */
internal fun toggleFavorite(
    favStore: GifFavoritesStore,
    favorites: MutableState<List<GifResultDto>>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    favError: MutableState<String?>,
    favWarn: MutableState<String?>,
    flash: MutableState<String?>,
    dto: GifResultDto,
) {
    // GIFs with unusable URLs are ignored, so the star and long-press on them change nothing.
    if (!GifFavoritesStore.isUsableUrl(dto.url)) return
    val nowFav = favStore.toggle(dto)
    favorites.value = favStore.favorites()
    // Flash only while no error or warning is showing.
    if (error.value == null && softWarn.value == null && favError.value == null && favWarn.value == null) {
        flash.value = if (nowFav) "Added to favorites" else "Removed from favorites"
    }
}

/**
 * A tile that shows a GIF preview with a star button. Compact tiles are 72 dp squares; others fill
 * the cell width at 96 dp high. A tap sends the GIF, while both a long-press and the star toggle
 * the favorite.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GifThumb(
    dto: GifResultDto,
    favorited: Boolean,
    onPick: () -> Unit,
    onToggleFavorite: () -> Unit,
    compact: Boolean,
) {
    val shape = if (compact) {
        RoundedCornerShape(8.dp)
    } else {
        RoundedCornerShape(8.dp)
    }
    Box(
        modifier = Modifier
            .then(if (compact) Modifier.size(72.dp) else Modifier.fillMaxWidth())
            .height(if (compact) 72.dp else 96.dp)
            .clip(shape)
            .combinedClickable(
                onClick = onPick,
                onLongClick = onToggleFavorite,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Loads the preview when present, otherwise the full URL, cropped to fill the tile.
        AsyncImage(
            model = dto.previewUrl ?: dto.url,
            contentDescription = dto.title,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )
        IconButton(
            onClick = onToggleFavorite,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(if (compact) 28.dp else 32.dp)
                .padding(2.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.35f)),
        ) {
            // A filled, tinted star marks a favorite and an outlined white star marks the rest;
            // the content description names the action a tap performs.
            Icon(
                imageVector = if (favorited) Icons.Filled.Star else Icons.Outlined.StarBorder,
                contentDescription = if (favorited) "Unfavorite" else "Favorite",
                modifier = Modifier.size(if (compact) 14.dp else 16.dp),
                tint = if (favorited) Color(0xFFE6A817) else Color.White,
            )
        }
    }
}

/*
 * Lists starred messages for all chats or for one chat, keeping every piece of screen state in
 * remembered MutableState holders that StarredMessagesScreen creates and hands to the loader, the
 * filter and the small click and content classes, which all read and write those same holders. A
 * LaunchedEffect keyed on the chat uuid calls refreshStarredMessages, which fills items on success
 * or sets error and loadRetryPending on failure. Each composition derives the shown rows by
 * passing items through starredFiltered with the current filter and search text. Text put into
 * banner is shown once as a snackbar and then cleared.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StarredItemDto
import com.qualeno.messenger.ui.chat.formatChatBubbleTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The starred messages (route `starred`): every message the user starred, or one chat's when
 * [conversationUuid] is given, with search, type filters and Refresh. The star of a row unstars it;
 * a tap opens its chat at that message through [onOpenChat] (uuid, title, type, message uuid).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StarredMessagesScreen(
    features: FeaturesRepository,
    onBack: () -> Unit,
    onOpenChat: (String, String, String?, String?) -> Unit,
    conversationUuid: String? = null,
) {
    val scope = rememberCoroutineScope()
    // Always the unfiltered result of the last successful load; filtering never writes back here.
    val items = remember { mutableStateOf<List<StarredItemDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val loadRetryPending = remember { mutableStateOf(false) }
    val search = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf(StarredFilter.All) }
    val unstarringUuid = remember { mutableStateOf<String?>(null) }
    val toggleError = remember { mutableStateOf<String?>(null) }
    // Drives the "Still starred" retry row of StarredToggleRetryContent.
    val toggleRetryUuid = remember { mutableStateOf<String?>(null) }
    val banner = remember { mutableStateOf<String?>(null) }
    val snackbar = remember { SnackbarHostState() }

    // Keyed on conversationUuid, so opening another chat's list reloads. The load runs in scope,
    // not in the effect, so it keeps running until the screen leaves composition.
    LaunchedEffect(conversationUuid) {
        refreshStarredMessages(scope, loading, features, conversationUuid, items, error, loadRetryPending)
    }
    // showSnackbar suspends until the snackbar goes away, and clearing banner afterwards lets the
    // same text show again later. A new banner value restarts the effect, which cancels the
    // snackbar currently showing.
    LaunchedEffect(banner.value) {
        val text = banner.value ?: return@LaunchedEffect
        snackbar.showSnackbar(text)
        banner.value = null
    }

    // Read once per composition and passed both to the filter and to the list content, so both see
    // the same list.
    val scoped = items.value
    val filtered = starredFiltered(scoped, filter.value, search.value)
    val actions = StarredMessagesAppBarActions(
        filtered, scope, loading, features, conversationUuid, items, error, loadRetryPending, unstarringUuid,
    )
    Scaffold(
        topBar = {
            TopAppBar(
                title = { StarredMessagesTitle(conversationUuid).Content() },
                navigationIcon = { StarredMessagesBackButton(onBack).Content() },
                actions = { with(actions) { Content() } },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            content = StarredMessagesLazyListContent(
                filtered, conversationUuid.orEmpty(), search, loading, items, filter, error, scope, features,
                loadRetryPending, toggleError, unstarringUuid, toggleRetryUuid, banner, scoped, onOpenChat,
            ),
        )
    }
}

/**
 * Loads the starred items into [items]. A failure keeps the items loaded before, shows the error
 * and leaves a retry pending.
 */
internal fun refreshStarredMessages(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    features: FeaturesRepository,
    conversationUuid: String?,
    items: MutableState<List<StarredItemDto>>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
) {
    // Error is cleared up front, but items stay in place during the load, so a refresh keeps the
    // earlier rows visible.
    scope.launch {
        loading.value = true
        error.value = null
        // A blank uuid is sent as null, which asks for the unscoped list; the retry click passes
        // the screen's uuid through orEmpty, so a null uuid still loads every chat.
        runCatching { features.starred(conversationUuid?.takeIf { it.isNotBlank() }) }
            .onSuccess {
                items.value = it
                loadRetryPending.value = false
            }
            .onFailure {
                // On failure the earlier items are kept, and the pending retry tells the list to
                // offer Retry.
                error.value = ApiError.message(it)
                loadRetryPending.value = true
            }
        // Runs after either branch, so loading never stays true after a completed request.
        loading.value = false
    }
}

/** The rows under [filter] whose text, file name or chat title holds [search]. */
internal fun starredFiltered(scoped: List<StarredItemDto>, filter: StarredFilter, search: String): List<StarredItemDto> {
    // Trimming makes a query of only spaces empty, which matches every row that passes the filter.
    val q = search.trim()
    return scoped.filter { item ->
        val m = item.message
        // A row without a message has type "", so it passes only the All filter.
        val type = m?.type.orEmpty()
        val inFilter = when (filter) {
            StarredFilter.All -> true
            StarredFilter.Text -> type == "text"
            // Only these six types count as media; for example "voice" passes Media, while
            // "document" passes only Docs.
            StarredFilter.Media -> type in listOf("image", "video", "video_note", "audio", "voice", "sticker")
            StarredFilter.Docs -> type == "document"
            StarredFilter.Links -> m?.body.orEmpty().contains("http")
        }
        // The search ignores case and skips null fields, so "Invoice" matches the file name
        // "invoice.pdf" or a chat titled "Invoices".
        inFilter && (
            q.isEmpty() ||
                listOfNotNull(m?.body, m?.payload?.fileName, item.conversation?.title).any { it.contains(q, ignoreCase = true) }
            )
    }
}

internal fun formatStarredAt(iso: String?): String? = formatChatBubbleTime(iso)

/**
 * Plain readers for content code that receives holders rather than values.
 */
internal fun readItems(items: MutableState<List<StarredItemDto>>): List<StarredItemDto> = items.value

internal fun readLoadRetryPending(loadRetryPending: MutableState<Boolean>): Boolean = loadRetryPending.value

internal fun readToggleError(toggleError: MutableState<String?>): String? = toggleError.value

internal fun readToggleRetryUuid(toggleRetryUuid: MutableState<String?>): String? = toggleRetryUuid.value

internal fun readUnstarringUuid(unstarringUuid: MutableState<String?>): String? = unstarringUuid.value

/** Reloads the starred list (the Retry buttons of the empty state and the retry banner). */
internal class StarredMessagesRetryClick(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val conversationUuid: String,
    private val items: MutableState<List<StarredItemDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The empty uuid from the screen becomes null inside refreshStarredMessages, so Retry
        // reloads the same scope as the first load.
        refreshStarredMessages(scope, loading, features, conversationUuid, items, error, loadRetryPending)
    }
}

internal class ClearSearchClick(private val search: MutableState<String>) : () -> Unit {
    override fun invoke() {
        search.value = ""
    }
}

internal class ResetFilterClick(private val filter: MutableState<StarredFilter>) : () -> Unit {
    override fun invoke() {
        // Goes through selectFilter like a chip tap, so both paths change the filter the same way.
        selectFilter(StarredFilter.All, filter)
    }
}

@Composable
internal fun StarredHintContent() {
    Text(
        "Long-press a message \u2192 Star to keep it here.",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** One chip per [StarredFilter]; like the search field, disabled while a first load runs. */
@Composable
internal fun StarredFilterContent(
    filter: MutableState<StarredFilter>,
    loading: MutableState<Boolean>,
    items: MutableState<List<StarredItemDto>>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Chip order follows the enum entries. Chips stay enabled during a refresh of a non-empty
        // list and are disabled only while a load runs with nothing listed.
        StarredFilter.entries.forEach { f ->
            FilterChip(
                selected = filter.value == f,
                onClick = { selectFilter(f, filter) },
                label = { Text(f.label) },
                enabled = !loading.value || items.value.isNotEmpty(),
            )
        }
    }
}

@Composable
internal fun StarredRefreshingBannerContent() {
    Text(
        "Refreshing\u2026",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** First load: nothing listed yet. */
@Composable
internal fun StarredEmptyContent(conversationUuid: String, filter: MutableState<StarredFilter>) {
    // Shows only a centered progress indicator.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator()
    }
}

/** After a failed unstar whose error was dismissed: the message is still starred, Retry or Dismiss. */
@Composable
internal fun StarredToggleRetryContent(
    toggleRetryUuid: MutableState<String?>,
    scope: CoroutineScope,
    unstarringUuid: MutableState<String?>,
    toggleError: MutableState<String?>,
    features: FeaturesRepository,
    items: MutableState<List<StarredItemDto>>,
    banner: MutableState<String?>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // The weight gives the text the free width, which pushes both buttons to the end of the
        // row.
        Text(
            "Still starred \u2014 tap Retry",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f).padding(top = 12.dp),
        )
        // Dismiss only clears toggleRetryUuid, which hides this row; Retry hands the unstar
        // holders to UnstarRetryAction.
        TextButton(onClick = ClearRetryUuid(toggleRetryUuid)) { Text("Dismiss") }
        TextButton(
            onClick = UnstarRetryAction(toggleRetryUuid, scope, unstarringUuid, toggleError, features, items, banner),
        ) { Text("Retry") }
    }
}

/*
 * Shows one conversation's shared media in five tabs (photos, videos, audio, documents, links),
 * with text search and an optional starred-only filter. The screen's reload fetches the current
 * tab's media index from ChatRepository, falls back to the conversation's plain message list if
 * that fails, and writes the result into one shared messages state. On every recomposition each
 * tab's list is re-derived from that state by message type, search text and starred set. The
 * starred set comes from reloadStarred through FeaturesRepository. Photos and videos are grouped
 * into dated grid sections by buildDatedGrid, while audio, documents and links are drawn as rows.
 * The helpers below format dates and sizes, open URLs outside the app, and provide a reload that
 * works on states passed in by the caller.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Gallery composable: every piece of screen state lives in remembered MutableStates that reload
 * and reloadStarred write from coroutines. A null features hides the Starred chip and makes every
 * reloadStarred call a no-op, so starred filtering then relies only on each message's own
 * isStarred flag. onOpenImage and onOpenMessage default to doing nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatMediaGalleryScreen(
    chat: ChatRepository,
    conversationUuid: String,
    title: String,
    onBack: () -> Unit,
    onOpenImage: (String) -> Unit = {},
    onOpenMessage: (String) -> Unit = {},
    initialTab: String = "photos",
    features: FeaturesRepository? = null,
) {
    // Holds whatever the latest accepted request produced: either the media-index data for the tab
    // being fetched or the fallback message list. All five tab lists below are filtered out of
    // this one list.
    val messages = remember { mutableStateOf<List<MessageDto>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // initialTab is matched case-insensitively against singular and plural aliases; any other
    // value, for example "files", opens Photos.
    val tab = remember {
        mutableStateOf(
            when (initialTab.lowercase(Locale.ROOT)) {
                "videos", "video" -> MediaTab.Videos
                "docs", "document", "documents" -> MediaTab.Docs
                "links", "link" -> MediaTab.Links
                "audio", "voice" -> MediaTab.Audio
                else -> MediaTab.Photos
            },
        )
    }
    // Stays null until a media-index call succeeds, and the fallback path leaves it as it was, so
    // chip counts may come from an earlier successful fetch.
    val counts = remember { mutableStateOf<ConversationMediaCountsDto?>(null) }
    val search = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(true) }
    val starredOnly = remember { mutableStateOf(false) }
    val starredBusy = remember { mutableStateOf(false) }
    // Uuids from the last successful starred fetch; a failed fetch keeps the previous set, so
    // earlier stars still filter the lists.
    val starredUuids = remember { mutableStateOf<Set<String>>(emptySet()) }
    val starredError = remember { mutableStateOf<String?>(null) }
    val softWarning = remember { mutableStateOf<String?>(null) }
    // Turns true as soon as the media index fails, whether or not the fallback then succeeds, and
    // is reset only by a later media-index success.
    val usedFallback = remember { mutableStateOf(false) }
    // Generation counter: each reload bumps it and captures the new value, and a response whose
    // captured value no longer matches is discarded.
    val reloadGen = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // Fetches the media index for one tab, falling back to the plain message list if that fails.
    // It always starts a starred refresh as well, in a separate coroutine. loading is cleared on
    // every path of the latest request because runCatching absorbs both failures.
    fun reload(forTab: MediaTab = tab.value) {
        // Example: a Photos request captures gen 1, then a tab switch starts a Videos request with
        // gen 2. When the Photos result arrives, 1 != 2, so it returns out of the launch without
        // touching any state, including loading, which only the newest request clears.
        val gen = ++reloadGen.value
        scope.launch {
            loading.value = true
            // Asks the server for up to 200 items of this tab's type; any exception, network or
            // server-side, lands in onFailure.
            runCatching { chat.conversationMedia(conversationUuid, apiType(forTab), 200) }
                .onSuccess { res ->
                    if (gen != reloadGen.value) return@launch
                    // Replaces the whole list rather than merging, so items from another tab's
                    // earlier fetch disappear.
                    messages.value = res.data
                    counts.value = res.counts
                    error.value = null
                    softWarning.value = null
                    usedFallback.value = false
                }
                .onFailure { mediaEx ->
                    if (gen != reloadGen.value) return@launch
                    // Fall back to the plain message list when the media index can't be loaded.
                    usedFallback.value = true
                    // The fallback list is not limited by type. The per-type filters below pick
                    // matching messages out of it, so the other tabs can also show items from it.
                    runCatching { chat.messages(conversationUuid) }.onSuccess { fallback ->
                        if (gen != reloadGen.value) return@launch
                        messages.value = fallback
                        error.value = null
                        // The warning carries the friendly text of the original media-index error,
                        // not of the fallback call.
                        softWarning.value = "Media index unavailable — showing recent messages. ${friendlyGalleryError(mediaEx)}"
                    }.onFailure { fb ->
                        if (gen != reloadGen.value) return@launch
                        // messages is left as it was, so items loaded earlier stay visible under
                        // the error along with the "previously loaded" note.
                        error.value = friendlyGalleryError(fb)
                        softWarning.value = null
                    }
                }
            // Reached only when no stale check returned early; the discarded responses leave the
            // loading flag to the newer request.
            loading.value = false
        }
        // Runs in its own coroutine next to the media fetch, not after it, so the two can finish
        // in either order.
        reloadStarred(features, scope, starredBusy, conversationUuid, starredUuids, starredError)
    }

    // Trimmed once for every filter; a blank query turns text filtering off, so "  cat " matches a
    // body containing "Cat".
    val q = search.value.trim()

    // Photos need type "image" and a non-blank mediaUrl. The search also matches text inside the
    // URL itself, so a file name in the path can match.
    val photos = messages.value
        .filter { it.type == "image" && !it.mediaUrl.isNullOrBlank() }
        .filter {
            q.isBlank() ||
                (it.body ?: "").contains(q, ignoreCase = true) ||
                (it.mediaUrl ?: "").contains(q, ignoreCase = true)
        }
        .filter { !starredOnly.value || isStarredMessage(starredUuids, it) }

    // Videos include video notes; the search here looks only at the body.
    val videos = messages.value
        .filter { (it.type == "video" || it.type == "video_note") && !it.mediaUrl.isNullOrBlank() }
        .filter { q.isBlank() || (it.body ?: "").contains(q, ignoreCase = true) }
        .filter { !starredOnly.value || isStarredMessage(starredUuids, it) }

    // Audio items need no mediaUrl, and the search also checks the payload's file name.
    val audio = messages.value
        .filter { it.type == "voice" || it.type == "audio" }
        .filter {
            q.isBlank() ||
                (it.body ?: "").contains(q, ignoreCase = true) ||
                (it.payload?.fileName ?: "").contains(q, ignoreCase = true)
        }
        .filter { !starredOnly.value || isStarredMessage(starredUuids, it) }

    // Documents are searched by file name when the payload has one, and only otherwise by body; a
    // document's caption is ignored once a file name exists.
    val docs = messages.value
        .filter { it.type == "document" }
        .filter { q.isBlank() || (it.payload?.fileName ?: it.body ?: "").contains(q, ignoreCase = true) }
        .filter { !starredOnly.value || isStarredMessage(starredUuids, it) }

    // Remembered so the pattern is compiled once. A match stops at whitespace, angle brackets or
    // quotes.
    val urlRegex = remember { Regex("""https?://[^\s<>"']+""") }
    // Links are pulled from messages of any type, so an image with a URL in its caption also shows
    // up here.
    val links = messages.value.mapNotNull { m ->
        val body = m.body.orEmpty()
        val lp = m.payload?.linkPreview
        // A link-preview URL wins over the body. Otherwise the first URL in the body is used, with
        // trailing punctuation stripped: a match ending in ")." loses both characters, because
        // trimEnd removes any mix of the listed characters.
        val url = lp?.url ?: urlRegex.find(body)?.value?.trimEnd('.', ',', ')', ']', '!', '?')
        if (url.isNullOrBlank()) return@mapNotNull null
        m to url
    }.filter { (m, url) ->
        if (starredOnly.value && !isStarredMessage(starredUuids, m)) return@filter false
        q.isBlank() ||
            url.contains(q, ignoreCase = true) ||
            (m.payload?.linkPreview?.title ?: "").contains(q, ignoreCase = true) ||
            (m.body ?: "").contains(q, ignoreCase = true)
    }

    // remember compares the freshly filtered list with the previous one by equality, so the dated
    // grid is rebuilt only when the photo list's contents change.
    val photoGrid = remember(photos) { buildDatedGrid(photos) }
    val videoGrid = remember(videos) { buildDatedGrid(videos) }

    // Refers only to the current tab and drives the choice between the empty hint and the tab's
    // content.
    val empty =
        when (tab.value) {
            MediaTab.Photos -> photos.isEmpty()
            MediaTab.Videos -> videos.isEmpty()
            MediaTab.Audio -> audio.isEmpty()
            MediaTab.Docs -> docs.isEmpty()
            MediaTab.Links -> links.isEmpty()
        }

    // The effect restarts on every tab switch, so each switch refetches that tab from the server.
    // reload launches into the screen's own scope, so leaving a tab does not cancel its earlier
    // request, but only the most recently started request sets messages.
    LaunchedEffect(conversationUuid, tab.value) { reload(tab.value) }

    // Server totals are shown unless the starred filter is on or the server didn't report a count.
    val photoCount = (if (!starredOnly.value) counts.value?.photos else null) ?: photos.size
    // Same rule as photoCount: if the server reports 40 videos, the chip reads 40 with Starred off
    // and, say, 3 with Starred on (the local filtered size); with no server counts it always shows
    // the local size.
    val videoCount = (if (!starredOnly.value) counts.value?.videos else null) ?: videos.size
    val audioCount = (if (!starredOnly.value) counts.value?.audio else null) ?: audio.size
    val docsCount = (if (!starredOnly.value) counts.value?.docs else null) ?: docs.size
    val linksCount = (if (!starredOnly.value) counts.value?.links else null) ?: links.size

    // Layout from top to bottom: search field, tab and Starred chips, then status lines, then the
    // current tab's content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IconButton(onClick = onBack) { Text("Back") } },
                actions = {
                    IconButton(
                        onClick = { reload(tab.value) },
                        enabled = !loading.value,
                    ) { Text("↻") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(horizontal = 12.dp),
        ) {
            // Typing never refetches; the tab lists are re-filtered locally on each recomposition.
            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                placeholder = { Text("Search") },
                trailingIcon = {
                    if (search.value.isNotEmpty()) {
                        // The clear button appears only while the field holds text.
                        IconButton(onClick = { search.value = "" }) { Text("✕") }
                    }
                },
                supportingText = { Text("Searching ${tab.value.name.lowercase(Locale.ROOT)}") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            )
            Text(
                "Browse",
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            LazyRow(
                modifier = Modifier.padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip per tab, in enum order. Selecting one changes tab.value, which restarts
                // the LaunchedEffect and refetches that tab.
                items(MediaTab.values()) { t ->
                    val count =
                        when (t) {
                            MediaTab.Photos -> photoCount
                            MediaTab.Videos -> videoCount
                            MediaTab.Audio -> audioCount
                            MediaTab.Docs -> docsCount
                            MediaTab.Links -> linksCount
                        }
                    FilterChip(
                        selected = tab.value == t,
                        onClick = { tab.value = t },
                        label = { Text("${t.name} · $count") },
                    )
                }
                // The Starred chip exists only when a FeaturesRepository was supplied.
                if (features != null) {
                    item {
                        FilterChip(
                            selected = starredOnly.value,
                            onClick = {
                                starredOnly.value = !starredOnly.value
                                if (starredOnly.value) {
                                    // Turning the filter on refreshes the starred set; turning it
                                    // off only filters locally and fetches nothing.
                                    reloadStarred(features, scope, starredBusy, conversationUuid, starredUuids, starredError)
                                }
                            },
                            label = { Text("Starred") },
                        )
                    }
                }
            }

            // The full spinner is shown only while nothing has been loaded yet and there is no
            // error; later reloads keep the old items and show the small refresh hint instead.
            if (loading.value && messages.value.isEmpty() && error.value == null) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 3.dp)
                    Text(
                        "Loading ${tab.value.name.lowercase(Locale.ROOT)}…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // A hard error comes with a Retry button; Retry is disabled while a reload is
                // running.
                error.value?.let { e ->
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(e, color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = { reload(tab.value) }, enabled = !loading.value) { Text("Retry") }
                        // Means the error followed an earlier successful load whose items are
                        // still listed below.
                        if (messages.value.isNotEmpty()) {
                            Text(
                                "Showing ${messages.value.size} previously loaded",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
                // The soft fallback warning is hidden whenever a hard error is present, so at most
                // one of the two is shown.
                softWarning.value.takeIf { error.value == null }?.let { warn ->
                    Column(
                        modifier = Modifier.padding(bottom = 4.dp),
                    ) {
                        Text(
                            warn,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        TextButton(onClick = { reload(tab.value) }, enabled = !loading.value) { Text("Retry") }
                    }
                }
                // The generic fallback note appears only when the fallback was used but neither a
                // warning text nor an error is set.
                if (usedFallback.value && softWarning.value == null && error.value == null) {
                    Text(
                        "Showing recent messages (media index unavailable).",
                        modifier = Modifier.padding(bottom = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // A starred error is shown only while the Starred filter is on, even though
                // background refreshes may have set it earlier.
                starredError.value?.takeIf { starredOnly.value }?.let { se ->
                    Column(
                        modifier = Modifier.padding(bottom = 4.dp),
                    ) {
                        Text(se, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                        // Retries only the starred fetch and is disabled while one is running.
                        TextButton(onClick = { reloadStarred(features, scope, starredBusy, conversationUuid, starredUuids, starredError) }, enabled = !starredBusy.value) { Text("Retry") }
                        if (starredUuids.value.isNotEmpty()) {
                            Text(
                                "Showing ${starredUuids.value.size} previously loaded stars",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
                // Covers reloads that keep earlier items on screen; the first load uses the full
                // spinner above instead.
                if (loading.value && messages.value.isNotEmpty()) {
                    LinearBusyHint("Refreshing media…")
                }
                // Requires !loading, so this hint and the refresh hint above are never shown
                // together.
                if (starredBusy.value && starredOnly.value && !loading.value) {
                    LinearBusyHint("Loading starred…")
                }

                // The empty-hint wording is chosen in order: starred with no search first, then
                // any search, then a message for each tab.
                if (empty && !loading.value && error.value == null) {
                    // Built from the enum name, for example Photos gives "photos".
                    val typeName = tab.value.name.lowercase(Locale.ROOT)
                    when {
                        starredOnly.value && search.value.isBlank() -> EmptyGalleryHint(
                            title = "No starred $typeName",
                            subtitle = "Star media in chat (long-press → Star), then refresh. Turn off Starred to browse all.",
                        )
                        search.value.isNotBlank() -> EmptyGalleryHint(
                            title = "No matches",
                            subtitle = "Try another search, or clear the filter.",
                        )
                        else ->
                            when (tab.value) {
                                MediaTab.Photos -> EmptyGalleryHint("No photos yet", "Photos shared in this chat will appear here.")
                                MediaTab.Videos -> EmptyGalleryHint("No videos yet", "Videos and video notes will appear here.")
                                MediaTab.Audio -> EmptyGalleryHint("No audio yet", "Voice notes and audio files will appear here.")
                                MediaTab.Docs -> EmptyGalleryHint("No documents yet", "PDFs and other files will appear here.")
                                MediaTab.Links -> EmptyGalleryHint("No links yet", "Shared URLs and link previews will appear here.")
                            }
                    }
                    // Offered only when the emptiness might come from the search text.
                    if (search.value.isNotBlank()) {
                        TextButton(onClick = { search.value = "" }) { Text("Clear search") }
                    }
                } else {
                    // Photos and videos get a dated grid; audio, documents and links get lists.
                    when (tab.value) {
                        MediaTab.Photos -> {
                            if (photos.isNotEmpty()) {
                                SectionCaption(
                                    if (starredOnly.value) "Starred photos · newest first" else "Photos · newest first",
                                )
                                // Grid taps go to onOpenImage and the chat action goes to
                                // onOpenMessage, both through gridItemContent.
                                MediaDateGrid(
                                    items = photoGrid,
                                    isVideo = false,
                                    onOpen = onOpenImage,
                                    onOpenInChat = onOpenMessage,
                                )
                            }
                        }
                        MediaTab.Videos -> {
                            if (videos.isNotEmpty()) {
                                SectionCaption(
                                    if (starredOnly.value) "Starred videos · tap to open · long-press for chat" else "Videos · tap to open · long-press for chat",
                                )
                                // Video taps do not use a callback; the URL is opened outside the
                                // app through openInChat.
                                MediaDateGrid(
                                    items = videoGrid,
                                    isVideo = true,
                                    onOpen = { openInChat(ctx, it) },
                                    onOpenInChat = onOpenMessage,
                                )
                            }
                        }
                        // The LazyColumn content lambdas come from AudioListBuilder and
                        // DocumentListContent, which are given the filtered lists, the context and
                        // onOpenMessage.
                        MediaTab.Audio -> {
                            SectionCaption(
                                if (starredOnly.value) "Starred audio & voice" else "Audio & voice notes",
                            )
                            LazyColumn(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                content = AudioListBuilder(audio, ctx, onOpenMessage),
                            )
                        }
                        MediaTab.Docs -> {
                            SectionCaption(
                                if (starredOnly.value) "Starred documents" else "Documents",
                            )
                            LazyColumn(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                content = DocumentListContent(docs, ctx, onOpenMessage),
                            )
                        }
                        MediaTab.Links -> {
                            SectionCaption(
                                if (starredOnly.value) "Starred links" else "Links",
                            )
                            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Each link row shows the URL as its title. Tapping the row opens
                                // the URL, and the Chat button jumps to the source message only
                                // when it has a uuid.
                                items(links) { (m, url) ->
                                    MediaListRow(
                                        title = url,
                                        subtitle =
                                            buildString {
                                                m.payload?.linkPreview?.title?.takeIf { it.isNotBlank() }?.let { append(it) }
                                                // The separator is added only when a preview title
                                                // was appended: a title "Docs" gives "Docs · Today ·
                                                // 3:05 PM", and with no title just the date part is
                                                // shown.
                                                if (isNotEmpty()) append(" · ")
                                                append(galleryDateSubtitle(m.createdAt))
                                            },
                                        icon = MessengerIcons.Link,
                                        onOpen = { openInChat(ctx, url) },
                                        onOpenInChat = { m.uuid?.let { onOpenMessage(it) } },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps a tab to the type string sent to conversationMedia; each string is also one of the aliases
 * accepted for initialTab.
 */
private fun apiType(tab: MediaTab): String =
    when (tab) {
        MediaTab.Photos -> "photos"
        MediaTab.Videos -> "videos"
        MediaTab.Audio -> "audio"
        MediaTab.Docs -> "docs"
        MediaTab.Links -> "links"
    }

/**
 * Turns an exception into user text by substring checks on its lowercased ApiError message. The
 * order of the checks matters: a message containing both "timeout" and "403" is reported as a
 * connection problem. "HTTP 404" becomes the chat-not-found text, a blank message gets a generic
 * retry text, and anything else is shown as it is.
 */
private fun friendlyGalleryError(ex: Throwable): String {
    val msg = ApiError.message(ex).trim()
    val lower = msg.lowercase(Locale.ROOT)
    return when {
        lower.contains("network") || lower.contains("unable to resolve") || lower.contains("timeout") ->
            "Couldn’t load media. Check your connection and retry."
        lower.contains("403") || lower.contains("forbidden") ->
            "You don’t have access to this chat’s media."
        lower.contains("404") -> "Chat not found. It may have been deleted."
        msg.isBlank() -> "Couldn’t load media. Try again."
        else -> msg
    }
}

/**
 * Refreshes the starred set for a conversation and does nothing when repository is null. It
 * fetches up to 200 starred items and keeps the uuids of those whose message has one. On failure
 * only the error text changes and the previous set is kept. Calls are not serialised, so whichever
 * finishes last sets the final values.
 */
internal fun reloadStarred(
    repository: FeaturesRepository?,
    scope: kotlinx.coroutines.CoroutineScope,
    starredBusy: androidx.compose.runtime.MutableState<Boolean>,
    conversationUuid: String,
    starredUuids: androidx.compose.runtime.MutableState<Set<String>>,
    starredError: androidx.compose.runtime.MutableState<String?>,
) {
    if (repository == null) return
    scope.launch {
        // Drives the starred retry button's enabled state and the "Loading starred…" hint.
        starredBusy.value = true
        runCatching { repository.starred(conversationUuid, 200) }
            .onSuccess { items ->
                starredUuids.value = items.mapNotNull { it.message?.uuid }.toSet()
                starredError.value = null
            }
            .onFailure { starredError.value = friendlyGalleryError(it) }
        starredBusy.value = false
    }
}

/**
 * A message counts as starred if its own flag is true or its non-blank uuid is in the fetched set;
 * a message with no uuid can match only through its flag.
 */
private fun isStarredMessage(
    starredUuids: androidx.compose.runtime.MutableState<Set<String>>,
    dto: MessageDto,
): Boolean =
    dto.isStarred == true ||
        (!dto.uuid.isNullOrBlank() && dto.uuid in starredUuids.value)

/**
 * Small caption above each tab's content.
 */
@Composable
private fun SectionCaption(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 4.dp, bottom = 6.dp),
    )
}

/**
 * Compact spinner and label row for refreshes that keep the existing content visible.
 */
@Composable
private fun LinearBusyHint(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
        Text(text, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Three-column grid of date headers and media tiles. Items are keyed by header label or message
 * uuid, and each tile is drawn by gridItemContent, which also receives the full item list.
 */
@Composable
private fun MediaDateGrid(
    items: List<GalleryGridItem>,
    isVideo: Boolean,
    onOpen: (String) -> Unit,
    onOpenInChat: (String) -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A header spans maxLineSpan, so a header always starts a new row and a section's tiles
        // wrap three to a row beneath it.
        items(
            items,
            key = { item ->
                when (item) {
                    is GalleryGridItem.Header -> "header-${item.label}"
                    is GalleryGridItem.Media -> "media-${item.message.uuid}"
                }
            },
            // Date headers take the full row width.
            span = { item -> if (item is GalleryGridItem.Header) GridItemSpan(maxLineSpan) else GridItemSpan(1) },
        ) { item ->
            gridItemContent(item, isVideo, onOpen, onOpenInChat, items)
        }
    }
}

/**
 * Centred title and subtitle shown in place of an empty tab.
 */
@Composable
private fun EmptyGalleryHint(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(8.dp))
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Tapping anywhere on the row calls onOpen (unless enabled is false). The "Chat" button appears
 * only when onOpenInChat is non-null.
 */
@Composable
internal fun MediaListRow(
    title: String,
    subtitle: String,
    icon: ImageVector,
    primary: Boolean = true,
    enabled: Boolean = true,
    onOpen: () -> Unit,
    onOpenInChat: (() -> Unit)? = null,
) {
    // The click handler covers the whole row, so the row taps and the optional Chat button are
    // separate targets.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onOpen).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(
            modifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
        // The weight makes the text column take the leftover width, which keeps the icon at the
        // left and the Chat button at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color =
                    if (primary) {
                        // primary picks the accent colour for the title; otherwise the normal
                        // surface text colour is used.
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A blank subtitle is left out completely rather than drawn as an empty line.
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
        if (onOpenInChat != null) {
            TextButton(onClick = onOpenInChat) { Text("Chat") }
        }
    }
}

/** Date sections, newest first: Today, Yesterday, day names within the week, then month names (with year if not the current one). */
private fun buildDatedGrid(messages: List<MessageDto>): List<GalleryGridItem> {
    // Returns no headers for an empty list, so an empty tab never shows a stray date heading.
    if (messages.isEmpty()) return emptyList()
    val zone = ZoneId.systemDefault()
    // today is read once per build, so every item is bucketed against the same day even if
    // midnight passes during the loop.
    val today = LocalDate.now(zone)
    // Newest first; unparsable or missing timestamps sort as 0 and sink to the end, where they
    // form the "unknown" section.
    val ordered = messages.sortedByDescending { parseMediaInstant(it.createdAt)?.toEpochMilli() ?: 0L }
    val out = ArrayList<GalleryGridItem>()
    var lastKey: String? = null
    for (m in ordered) {
        val key = mediaSectionKey(m.createdAt, today, zone)
        // A header is added each time the key changes from the previous item's key. Because items
        // are sorted by time and keys follow time, each section gets exactly one header.
        if (key != lastKey) {
            out.add(GalleryGridItem.Header(mediaSectionLabel(key, today, zone)))
            lastKey = key
        }
        out.add(GalleryGridItem.Media(m))
    }
    return out
}

/**
 * Buckets a timestamp by local calendar-day distance from today. On a Wednesday, an item from four
 * days earlier gives days = 4 and the key "week-SATURDAY", and one eight days old falls into its
 * year-month key. A later-than-today timestamp gives a negative day count and also lands in the
 * year-month branch.
 */
private fun mediaSectionKey(iso: String?, today: LocalDate, zone: ZoneId): String {
    val date = parseMediaInstant(iso)?.atZone(zone)?.toLocalDate() ?: return "unknown"
    val days = ChronoUnit.DAYS.between(date, today)
    return when {
        days == 0L -> "today"
        days == 1L -> "yesterday"
        // Two to six days back never reaches the same weekday twice, so day-name keys cannot
        // collide within one build.
        days in 2..6 -> "week-${date.dayOfWeek.name}"
        else -> "ym-${date.year}-${date.monthValue}"
    }
}

private fun mediaSectionLabel(key: String, today: LocalDate, zone: ZoneId): String =
    when {
        key == "today" -> "Today"
        key == "yesterday" -> "Yesterday"
        key == "unknown" -> "Unknown date"
        // The key holds the DayOfWeek enum name, so valueOf normally succeeds. The fallback
        // title-cases the raw name, so SATURDAY becomes Saturday.
        key.startsWith("week-") -> {
            val day = key.removePrefix("week-")
            runCatching {
                java.time.DayOfWeek.valueOf(day).getDisplayName(TextStyle.FULL, Locale.getDefault())
            }.getOrElse { day.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase() } }
        }
        // The key is "ym-<year>-<month>" with an unpadded month; if either part fails to parse,
        // the raw key is shown as the label.
        key.startsWith("ym-") -> {
            val parts = key.removePrefix("ym-").split("-")
            val year = parts.getOrNull(0)?.toIntOrNull() ?: return key
            val month = parts.getOrNull(1)?.toIntOrNull() ?: return key
            val ym = LocalDate.of(year, month, 1)
            val fmt =
                if (year == today.year) {
                    DateTimeFormatter.ofPattern("MMMM")
                } else {
                    DateTimeFormatter.ofPattern("MMMM yyyy")
                }
            ym.format(fmt)
        }
        else -> key
    }

/**
 * Timestamp text for list rows. Unparsable text falls back to its first ten characters, and a null
 * falls back to an empty string. Today, yesterday and the past week show a label plus time;
 * anything older shows only the date.
 */
internal fun galleryDateSubtitle(iso: String?): String {
    val instant = parseMediaInstant(iso) ?: return iso?.take(10).orEmpty()
    val zone = ZoneId.systemDefault()
    val zdt = instant.atZone(zone)
    val today = LocalDate.now(zone)
    val days = ChronoUnit.DAYS.between(zdt.toLocalDate(), today)
    // 12-hour time with AM/PM markers, formatted in the default locale.
    val timeFmt = DateTimeFormatter.ofPattern("h:mm a")
    return when {
        days == 0L -> "Today · ${zdt.format(timeFmt)}"
        days == 1L -> "Yesterday · ${zdt.format(timeFmt)}"
        days in 2..6 -> "${zdt.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())} · ${zdt.format(timeFmt)}"
        else -> zdt.format(DateTimeFormatter.ofPattern("MMM d, yyyy"))
    }
}

/**
 * Blank or null input, and any text that Instant.parse rejects, give null instead of an exception.
 */
private fun parseMediaInstant(iso: String?): java.time.Instant? {
    if (iso.isNullOrBlank()) return null
    return runCatching { java.time.Instant.parse(iso) }.getOrNull()
}

/**
 * Null, zero or negative sizes return null. Under 1024 bytes shows bytes, under 1024 KB shows
 * whole KB, and otherwise MB with one decimal. For example, 500 gives "500 B", 1536 gives 1.5 KB,
 * which %.0f rounds to "2 KB", and 3145728 gives "3.0 MB". Locale.US keeps the decimal point a
 * dot.
 */
internal fun formatGalleryDocSize(bytes: Long?): String? {
    if (bytes == null || bytes <= 0L) return null
    val kb = bytes.toDouble() / 1024.0
    return when {
        bytes < 1024 -> "$bytes B"
        kb < 1024 -> String.format(Locale.US, "%.0f KB", kb)
        else -> String.format(Locale.US, "%.1f MB", kb / 1024.0)
    }
}

/**
 * Opens a gallery item outside the gallery: the media path is made absolute against the API
 * origin (links already are), then handed to [LinkOpener] (Custom Tab for web, ACTION_VIEW else).
 */
internal fun openInChat(ctx: android.content.Context, url: String) {
    // If MediaUrlHelper.absolute returns null, the URL is passed on unchanged.
    com.qualeno.messenger.ui.util.LinkOpener.open(ctx, com.qualeno.messenger.data.MediaUrlHelper.absolute(url) ?: url)
}

/**
 * The gallery's reload in the form its action classes (ReloadMediaAction, ReloadMediaRetryAction)
 * call it, on the screen's states: the media index of the current tab, falling back to the plain
 * message list, then a starred refresh — the same steps as the screen's own reload.
 */
internal fun reload(
    scope: kotlinx.coroutines.CoroutineScope,
    tabState: androidx.compose.runtime.MutableState<MediaTab>,
    loadingState: androidx.compose.runtime.MutableState<Boolean>,
    chat: ChatRepository,
    conversationUuid: String,
    messagesState: androidx.compose.runtime.MutableState<List<MessageDto>>,
    countsState: androidx.compose.runtime.MutableState<ConversationMediaCountsDto?>,
    errorState: androidx.compose.runtime.MutableState<String?>,
    softWarningState: androidx.compose.runtime.MutableState<String?>,
    usedFallbackState: androidx.compose.runtime.MutableState<Boolean>,
    features: FeaturesRepository?,
    starredBusyState: androidx.compose.runtime.MutableState<Boolean>,
    starredUuidsState: androidx.compose.runtime.MutableState<Set<String>>,
    starredErrorState: androidx.compose.runtime.MutableState<String?>,
) {
    // The tab is read when reload is called, before the launch, so a tab change during the request
    // does not change what is fetched.
    val forTab = tabState.value
    scope.launch {
        loadingState.value = true
        // Unlike the screen's local reload there is no generation check: every response writes the
        // states, in whatever order the requests complete.
        runCatching { chat.conversationMedia(conversationUuid, apiType(forTab), 200) }
            .onSuccess { res ->
                messagesState.value = res.data
                countsState.value = res.counts
                errorState.value = null
                softWarningState.value = null
                usedFallbackState.value = false
            }
            .onFailure { mediaEx ->
                usedFallbackState.value = true
                runCatching { chat.messages(conversationUuid) }.onSuccess { fallback ->
                    messagesState.value = fallback
                    errorState.value = null
                    softWarningState.value = "Media index unavailable — showing recent messages. ${friendlyGalleryError(mediaEx)}"
                }.onFailure { fb ->
                    errorState.value = friendlyGalleryError(fb)
                    softWarningState.value = null
                }
            }
        // Always cleared here, because both failures are caught by runCatching.
        loadingState.value = false
    }
    // Started right away, alongside the media request rather than after it.
    reloadStarred(features, scope, starredBusyState, conversationUuid, starredUuidsState, starredErrorState)
}

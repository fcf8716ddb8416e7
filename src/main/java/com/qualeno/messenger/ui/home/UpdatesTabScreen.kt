/*
 * Builds the Updates tab. The screen composable keeps all of the tab's state in remembered
 * MutableStates and passes those holders, not their values, to the lazy-list builders and action
 * objects, which write back into them. reloadAll loads the status mutes, the contacts' status
 * feed, one's own statuses and the channel posts. It runs once when the screen enters composition
 * and again through the refresh and retry actions. The loadBusy flag marks a load in progress, and
 * reload will not start a second load while it is set. On each composition the feed is split into
 * muted, recent and viewed groups, and two dialogs appear whenever their nullable target state is
 * non-null.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.ui.channels.ChannelUpdatesFeedCard
import com.qualeno.messenger.ui.status.StatusAvatarRing
import com.qualeno.messenger.ui.status.StatusComposeHubDialog
import com.qualeno.messenger.ui.status.StatusPrivacySheet

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Updates tab (tab 10): one's own status and the contacts' statuses (recent, viewed, muted),
 * then the posts of the followed channels, where a post is reacted to and its channel muted.
 * A status opens the status screen ([onOpenFullStatus]); a post its channel.
 */
@Composable
fun UpdatesTabScreen(
    statuses: StatusRepository,
    channels: ChannelRepository,
    onBack: (() -> Unit)?,
    onOpenFullStatus: () -> Unit,
    onOpenChannels: () -> Unit,
    onOpenChannel: (channelUuid: String, channelDisplayName: String) -> Unit,
    onOpenChannelPost: (channelUuid: String, postUuid: String, channelDisplayName: String) -> Unit,
) {
    // The cast requires the application object to be MessengerApp; with any other application
    // class it throws ClassCastException.
    val app = LocalContext.current.applicationContext as MessengerApp
    // Coroutines launched from the dialogs and actions run in this scope, so they are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // remember has no key, so one StatusMuteStore is kept across recompositions. It is built from
    // the application context.
    val muteStore = remember { StatusMuteStore(app) }
    val feed = remember { mutableStateOf<List<StatusFeedGroupDto>>(emptyList()) }
    val myStatuses = remember { mutableStateOf<List<StatusDto>>(emptyList()) }
    val channelFeed = remember { mutableStateOf<List<ChannelPostDto>>(emptyList()) }
    // Seeded with the device's stored mutes so the first composition can already group muted
    // authors. reloadAll later replaces it with the synced set.
    val mutedIds = remember { mutableStateOf(muteStore.mutedUserIds()) }
    // Starts true, so the screen counts as loading from its first frame. The reload helper returns
    // early until the first reloadAll clears this flag in its finally block.
    val loadBusy = remember { mutableStateOf(true) }
    val refreshing = remember { mutableStateOf(false) }
    // error is set only when the feed fails and nothing is shown, and softWarn covers the other
    // failures. reloadAll never puts the same feed failure in both.
    val error = remember { mutableStateOf<String?>(null) }
    val softWarn = remember { mutableStateOf<String?>(null) }
    val composeHubOpen = remember { mutableStateOf(false) }
    val privacyOpen = remember { mutableStateOf(false) }
    // A non-null group shows the status mute dialog for that contact.
    val muteTarget = remember { mutableStateOf<StatusFeedGroupDto?>(null) }
    // The reaction state is a single slot shared by all posts and matched by post uuid. Only one
    // post can be busy at a time, and only one can own the shown reaction error.
    val channelReactBusyUuid = remember { mutableStateOf<String?>(null) }
    val channelReactErrorUuid = remember { mutableStateOf<String?>(null) }
    val channelReactBusyKind = remember { mutableStateOf<String?>(null) }
    val channelReactError = remember { mutableStateOf<String?>(null) }
    val channelReactSoftWarn = remember { mutableStateOf<String?>(null) }
    val channelLastReactAttempt = remember { mutableStateOf<Pair<String, String>?>(null) }
    val channelMuteError = remember { mutableStateOf<String?>(null) }
    // A non-null channel shows the channel mute dialog. channelMuteBusy locks that dialog's
    // buttons and dismissal while a request runs.
    val channelMuteTarget = remember { mutableStateOf<ChannelDto?>(null) }
    val channelMuteBusy = remember { mutableStateOf(false) }

    // Keyed on Unit, so the initial load runs once per entry into composition, not on every
    // recomposition. It is cancelled if the screen leaves.
    LaunchedEffect(Unit) {
        reloadAll(feed, loadBusy, softWarn, error, app, muteStore, mutedIds, statuses, channels, myStatuses, channelFeed)
    }

    // Muted authors go to their own section; the others are recent while they have unseen
    // statuses, viewed after.
    val mutedFeed = feed.value.filter { it.user?.id != null && it.user.id in mutedIds.value }
    // List minus Set removes groups by equality. For example, a feed of [A(muted), B, C] gives [B,
    // C]. Groups without a user id never enter mutedFeed, so they always stay visible.
    val visibleFeed = feed.value - mutedFeed.toSet()
    // hasUnseen is nullable, and only an explicit true counts as recent. Null and false both go to
    // viewed, so each visible group lands in exactly one of the two lists.
    val recentFeed = visibleFeed.filter { it.hasUnseen == true }
    val viewedFeed = visibleFeed.filter { it.hasUnseen != true }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Updates") },
                navigationIcon = { UpdatesTabBackButton(onBack) },
                actions = { UpdatesTabTrailingActions(onOpenFullStatus, privacyOpen) },
            )
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = refreshing.value,
            onRefresh = ReloadAllAction(
                scope, refreshing, feed, loadBusy, softWarn, error, app, muteStore, mutedIds,
                statuses, channels, myStatuses, channelFeed,
            ),
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // Every holder is passed down, so rows and actions deep in the list update this
            // screen's state directly and cause it to recompose.
            UpdatesTabScreenPullContent(
                recentFeed = recentFeed,
                visibleFeed = visibleFeed,
                mutedFeed = mutedFeed,
                viewedFeed = viewedFeed,
                onOpenFullStatus = onOpenFullStatus,
                myStatuses = myStatuses,
                composeHubOpen = composeHubOpen,
                muteTarget = muteTarget,
                error = error,
                scope = scope,
                feed = feed,
                loadBusy = loadBusy,
                softWarn = softWarn,
                app = app,
                muteStore = muteStore,
                mutedIds = mutedIds,
                statuses = statuses,
                channels = channels,
                channelFeed = channelFeed,
                refreshing = refreshing,
                onOpenChannels = onOpenChannels,
                channelReactBusyUuid = channelReactBusyUuid,
                channelReactErrorUuid = channelReactErrorUuid,
                channelReactBusyKind = channelReactBusyKind,
                channelReactError = channelReactError,
                channelReactSoftWarn = channelReactSoftWarn,
                channelLastReactAttempt = channelLastReactAttempt,
                onOpenChannelPost = onOpenChannelPost,
                onOpenChannel = onOpenChannel,
                channelMuteError = channelMuteError,
                channelMuteTarget = channelMuteTarget,
            )
        }
    }

    // A long-pressed contact: mute or unmute their statuses.
    muteTarget.value?.let { g ->
        val uid = g.user?.id
        // A group with no user id always counts as unmuted, so the dialog offers Mute, and uid
        // reaches the toggle as null.
        val currentlyMuted = uid != null && uid in mutedIds.value
        // A missing or blank name becomes "this contact", giving a title such as "Mute this
        // contact?".
        val name = g.user?.name?.takeIf { it.isNotBlank() } ?: "this contact"
        AlertDialog(
            onDismissRequest = CloseMuteDialog(muteTarget),
            title = { Text(if (currentlyMuted) "Unmute $name?" else "Mute $name?") },
            text = { Text(if (currentlyMuted) "Their status updates show among the others again." else "Their status updates move to Muted updates.") },
            confirmButton = {
                TextButton(onClick = MuteToggleClick(uid, scope, app, currentlyMuted, muteStore, mutedIds, muteTarget)) {
                    Text(if (currentlyMuted) "Unmute" else "Mute")
                }
            },
            dismissButton = { TextButton(onClick = CloseMuteDialog(muteTarget)) { Text("Cancel") } },
        )
    }

    // A channel post's Mute: for some hours or always; a muted channel is unmuted.
    channelMuteTarget.value?.let { ch ->
        val run: (suspend () -> Unit) -> Unit = { block ->
            channelMuteBusy.value = true
            channelMuteError.value = null
            scope.launch { block() }
        }
        // A back press or an outside tap is ignored while channelMuteBusy is true, so the dialog
        // stays up until the running request ends. Each button goes through run, which sets busy,
        // clears the previous error, and then launches the request in scope.
        AlertDialog(
            onDismissRequest = { if (!channelMuteBusy.value) channelMuteTarget.value = null },
            title = { Text(ch.name ?: "Channel") },
            text = {
                Column {
                    // isMuted is nullable, and null counts as not muted, so the mute choices are
                    // offered.
                    Text(if (ch.isMuted == true) "This channel is muted." else "Mute this channel's posts in Updates?")
                    // A failed mute or unmute shows its message inside the dialog instead of
                    // closing it.
                    channelMuteError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Column(horizontalAlignment = Alignment.End) {
                    // The two branches never show together: a muted channel offers only Unmute,
                    // and any other channel offers both mute lengths.
                    if (ch.isMuted == true) {
                        TextButton(enabled = !channelMuteBusy.value, onClick = {
                            run {
                                unmuteChannel(channels, ch, channelMuteTarget, feed, loadBusy, softWarn, error, app, muteStore, mutedIds,
                                    statuses, channels, myStatuses, channelFeed, channelMuteError, channelMuteBusy)
                            }
                        }) { Text("Unmute") }
                    } else {
                        TextButton(enabled = !channelMuteBusy.value, onClick = {
                            run {
                                // The 8 passed here is the hour count shown in the button's label,
                                // so the argument and the label must be changed together.
                                muteChannelAndReload(channels, ch, 8, channelMuteTarget, feed, loadBusy, softWarn, error, app, muteStore,
                                    mutedIds, statuses, channels, myStatuses, channelFeed, channelMuteError, channelMuteBusy)
                            }
                        }) { Text("Mute for 8 hours") }
                        TextButton(enabled = !channelMuteBusy.value, onClick = {
                            run {
                                muteChannelAlways(channels, ch, channelMuteTarget, feed, loadBusy, softWarn, error, app, muteStore, mutedIds,
                                    statuses, channels, myStatuses, channelFeed, channelMuteError, channelMuteBusy)
                            }
                        }) { Text("Mute always") }
                    }
                }
            },
            dismissButton = {
                TextButton(enabled = !channelMuteBusy.value, onClick = { channelMuteTarget.value = null }) { Text("Cancel") }
            },
        )
    }

    // Each choice closes the hub first, so the hub and the privacy sheet never show at the same
    // time.
    if (composeHubOpen.value) {
        // The composers live on the status screen: a chosen mode opens it.
        StatusComposeHubDialog(
            onDismiss = { composeHubOpen.value = false },
            onSelect = {
                composeHubOpen.value = false
                onOpenFullStatus()
            },
            onOpenPrivacy = {
                composeHubOpen.value = false
                privacyOpen.value = true
            },
        )
    }

    // The sheet takes its repositories and prefs from the app container, while statuses comes from
    // this screen's caller.
    if (privacyOpen.value) {
        StatusPrivacySheet(
            auth = app.container.authRepository,
            chat = app.container.chatRepository,
            social = app.container.socialRepository,
            prefs = app.container.settingsPrefs,
            statuses = statuses,
            onDismiss = { privacyOpen.value = false },
        )
    }
}

/**
 * Loads the tab: the status mutes (the device's merged with the server's), the contacts' statuses,
 * one's own, and the followed channels' posts. A status feed that fails with nothing to show is an
 * error; a failure while earlier content stays shown, or of one's own statuses or the channels, a
 * soft warning.
 */
internal suspend fun reloadAll(
    feed: MutableState<List<StatusFeedGroupDto>>,
    loadBusy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    mutedIds: MutableState<Set<Long>>,
    statuses: StatusRepository?,
    channels: ChannelRepository?,
    myStatuses: MutableState<List<StatusDto>>,
    channelFeed: MutableState<List<ChannelPostDto>>,
) {
    // Set on entry and cleared in finally, so a failure or a cancellation never leaves the tab
    // marked busy, which would block reload.
    loadBusy.value = true
    try {
        // If the mute sync fails, the stored device mutes are used instead. CancellationException
        // is rethrown so that runCatching does not swallow the cancellation of the screen's
        // coroutine.
        mutedIds.value = runCatching { muteStore.syncWithApi(app.container.api) }
            .getOrElse { if (it is CancellationException) throw it else muteStore.mutedUserIds() }
        // A null statuses repository skips both status loads. loaded and mine then stay null, the
        // shown lists keep their values, and neither load adds an error or warning. Each load is
        // passed to softCatch together with a getter for what is currently shown.
        val loaded = statuses?.let { StatusRepository.softCatch(app, { feed.value }, loadStatusFeed(it)) }
        val mine = statuses?.let { StatusRepository.softCatch(app, { myStatuses.value }, runCatching { it.mine() }) }
        // The channel load runs even when channels is null, and loadChannels receives the null.
        val posts = StatusRepository.softCatch(app, { channelFeed.value }, loadChannels(channels))
        // Results are applied only after all three loads have returned. A failed result leaves its
        // list unchanged, so earlier content stays on screen.
        loaded?.onSuccess { feed.value = it }
        mine?.onSuccess { myStatuses.value = it }
        posts.onSuccess { channelFeed.value = it }
        val feedFailure = loaded?.exceptionOrNull()
        // The hard error is set only when the feed failed and nothing is shown. A failed first
        // load leaves the feed empty and sets the error. A refresh that fails over five shown
        // groups leaves the error null, and the failure goes to softWarn. A successful load clears
        // any old error.
        error.value = if (feedFailure != null && feed.value.isEmpty()) ApiError.message(feedFailure) else null
        // Only the first failure, taken in the order feed, own statuses, channels, becomes the
        // warning. The feed failure is skipped when it already became the hard error, and no
        // failures clears the warning.
        softWarn.value = listOfNotNull(
            feedFailure?.takeIf { error.value == null },
            mine?.exceptionOrNull(),
            posts.exceptionOrNull(),
        ).firstOrNull()?.let { ApiError.message(it) }
    } finally {
        // Runs on success, failure and cancellation alike.
        loadBusy.value = false
    }
}

/** Reloads the tab in [scope]; a reload already running is left to finish. */
internal fun reload(
    scope: CoroutineScope,
    feed: MutableState<List<StatusFeedGroupDto>>,
    loadBusy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    mutedIds: MutableState<Set<Long>>,
    statuses: StatusRepository,
    channels: ChannelRepository,
    myStatuses: MutableState<List<StatusDto>>,
    channelFeed: MutableState<List<ChannelPostDto>>,
) {
    // While a load is running this returns without launching, so a second load is not queued
    // behind the first.
    if (loadBusy.value) return
    scope.launch {
        reloadAll(feed, loadBusy, softWarn, error, app, muteStore, mutedIds, statuses, channels, myStatuses, channelFeed)
    }
}

/** Clears the tab's error and soft warning. */
internal fun dismissStatusHonesty(error: MutableState<String?>, softWarn: MutableState<String?>) {
    error.value = null
    softWarn.value = null
}

/** The empty state's "Try again": a reload of the tab. */
internal fun refreshUpdates(
    scope: CoroutineScope,
    feed: MutableState<List<StatusFeedGroupDto>>,
    loadBusy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    app: MessengerApp,
    store: StatusMuteStore,
    mutedIds: MutableState<Set<Long>>,
    statuses: StatusRepository,
    channels: ChannelRepository,
    myStatuses: MutableState<List<StatusDto>>,
    channelFeed: MutableState<List<ChannelPostDto>>,
): () -> Unit = ReloadUpdatesTabAction(scope, feed, loadBusy, softWarn, error, app, store, mutedIds, statuses, channels, myStatuses, channelFeed)

/** The empty state's "Dismiss". */
internal fun clearErrors(error: MutableState<String?>, softWarn: MutableState<String?>): () -> Unit =
    DismissStatusHonestyAction(error, softWarn)

/** Own status: with statuses it opens them, without it opens the compose hub. */
internal fun handleStatusOpen(
    onOpenFullStatus: () -> Unit,
    myStatuses: MutableState<List<StatusDto>>,
    composeHubOpen: MutableState<Boolean>,
): () -> Unit = OpenStatusOrComposeAction(onOpenFullStatus, myStatuses, composeHubOpen)

/** The mute prompt's target in the status rows. */
internal class StatusMuteTarget(val group: StatusFeedGroupDto)

/** The mute prompt's target in the channel rows. */
internal class ChannelUpdatesMuteTarget(val post: ChannelPostDto)

/**
 * Shared style for the tab's section labels, such as "Muted updates".
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/** One's own status row: the preview ring, "My status" and its views, or the prompt to add one. */
@Composable
internal fun MyStatusRow(hasStatus: Boolean, previewMediaUrl: String?, viewerCount: Int?, onOpen: () -> Unit) {
    // clickable comes before padding, so the tap area and ripple include the padding.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The ring always has one segment and never shows unseen, whatever the number of one's own
        // statuses.
        StatusAvatarRing(avatarUrl = previewMediaUrl, initial = "Me", segmentCount = 1, unseen = false, size = 52.dp)
        Spacer(Modifier.width(12.dp))
        Column {
            Text("My status", style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            Text(
                when {
                    // The order of the cases matters. Without a status the add prompt wins even
                    // when a viewer count is known. With a status, a null count falls back to the
                    // view prompt, and a count of 0 shows "0 views".
                    !hasStatus -> "Tap to add status update"
                    viewerCount != null -> "$viewerCount views"
                    else -> "Tap to view your status"
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** A contact's status row: tap opens the statuses, long press asks to mute (or unmute). */
@Composable
internal fun StatusFeedRow(group: StatusFeedGroupDto, muted: Boolean, onOpen: () -> Unit, onLongPress: () -> Unit) {
    // A missing or blank name becomes "Contact", and its first letter upper-cased becomes the
    // ring's initial, "C".
    val name = group.user?.name?.takeIf { it.isNotBlank() } ?: "Contact"
    Row(
        Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onOpen, onLongClick = onLongPress)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The ring gets one segment per status in the group, and dimmed marks an author who is
        // muted.
        StatusAvatarRing(
            avatarUrl = MediaUrlHelper.absolute(group.user?.avatarUrl),
            initial = name.take(1).uppercase(),
            segmentCount = group.statuses.size,
            unseen = group.hasUnseen == true,
            size = 52.dp,
            dimmed = muted,
        )
        Spacer(Modifier.width(12.dp))
        Column {
            Text(name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            // The singular is used only for exactly one status, so a group with no statuses shows
            // "0 updates".
            Text(
                if (group.statuses.size == 1) "1 update" else "${group.statuses.size} updates",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** The tall cards: one's own first (when [showMine]), then a card per contact. */
@Composable
internal fun StatusTallStrip(
    showMine: Boolean,
    hasMyStatus: Boolean,
    myPreviewUrl: String?,
    mySegmentCount: Int,
    contacts: List<StatusFeedGroupDto>,
    onAddOrOpenMine: () -> Unit,
    onOpenGroup: () -> Unit,
    onLongPressGroup: (StatusFeedGroupDto) -> Unit,
) {
    // One shape is shared by the own card and every contact card.
    val cardShape = RoundedCornerShape(14.dp)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (showMine) {
            // The own card has a fixed key, so it keeps its identity as contact cards are added or
            // removed.
            item(key = "tall-mine") {
                with(StatusTallStripItem(cardShape, onAddOrOpenMine, myPreviewUrl, hasMyStatus, mySegmentCount)) { Content() }
            }
        }
        // Contact cards are addressed by index, and each key comes from StatusTallStripKeyAt over
        // the contacts list.
        items(contacts.size, key = StatusTallStripKeyAt(StatusTallStripKey, contacts)) { index ->
            StatusTallStripItem(contacts, index, cardShape, onOpenGroup, onLongPressGroup)
        }
    }
}

// The rows of UpdatesTabScreenPullContent.

internal fun LazyListScope.recentStatusesItem(recentFeed: List<StatusFeedGroupDto>) {
    // RecentHeaderItem is built as an object and invoked with this item scope as its argument.
    item { RecentHeaderItem(recentFeed).invoke(this) }
}

internal fun LazyListScope.statusComposeHubItem(
    onOpenFullStatus: () -> Unit,
    myStatuses: MutableState<List<StatusDto>>,
    composeHubOpen: MutableState<Boolean>,
) {
    // Receives the holders, so the own-status row can read myStatuses and open the compose hub.
    item { MyStatusItem(onOpenFullStatus, myStatuses, composeHubOpen) }
}

internal fun LazyListScope.recentFeedItem(
    recentFeed: List<StatusFeedGroupDto>,
    onOpenFullStatus: () -> Unit,
    muteTarget: MutableState<StatusFeedGroupDto?>,
) {
    // The strip receives muteTarget, so a long press on a recent contact can open the mute dialog.
    item { RecentFeedStrip(recentFeed, onOpenFullStatus, muteTarget) }
}

internal fun LazyListScope.errorRetryItem(
    text: String,
    scope: CoroutineScope,
    feed: MutableState<List<StatusFeedGroupDto>>,
    loadBusy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    mutedIds: MutableState<Set<Long>>,
    feedRepo: StatusRepository,
    channelRepo: ChannelRepository,
    myStatusesFallback: MutableState<List<StatusDto>>,
    channelFeed: MutableState<List<ChannelPostDto>>,
    refreshing: MutableState<Boolean>,
) {
    item {
        // text is the message to show; the other holders let the item retry the load or clear the
        // error.
        UpdatesTabItemContent(
            text, scope, feed, loadBusy, softWarn, error, app, muteStore, mutedIds,
            feedRepo, channelRepo, myStatusesFallback, channelFeed, refreshing,
        )
    }
}

internal fun LazyListScope.softWarnItem(
    text: String,
    scope: CoroutineScope,
    feed: MutableState<List<StatusFeedGroupDto>>,
    loadBusy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    mutedIds: MutableState<Set<Long>>,
    feedRepo: StatusRepository,
    channelRepo: ChannelRepository,
    myStatusesFallback: MutableState<List<StatusDto>>,
    channelFeed: MutableState<List<ChannelPostDto>>,
    refreshing: MutableState<Boolean>,
) {
    item {
        // reload and dismissStatusHonesty are passed as function references, so this row uses the
        // same busy check and the same clearing as the rest of the tab.
        UpdatesTabScreenItem(
            text, scope, feed, loadBusy, softWarn, error, app, muteStore, mutedIds,
            feedRepo, channelRepo, myStatusesFallback, channelFeed, refreshing, ::reload, ::dismissStatusHonesty,
        )
    }
}

internal fun LazyListScope.emptyFeedItem(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    scope: CoroutineScope,
    feed: MutableState<List<StatusFeedGroupDto>>,
    loadBusy: MutableState<Boolean>,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    mutedIds: MutableState<Set<Long>>,
    feedRepo: StatusRepository,
    channelRepo: ChannelRepository,
    myStatusesFallback: MutableState<List<StatusDto>>,
    channelFeed: MutableState<List<ChannelPostDto>>,
) {
    item {
        // Content is called with the UpdatesTabStatusContent object as its receiver.
        with(
            UpdatesTabStatusContent(
                error, softWarn, scope, feed, loadBusy, app, muteStore, mutedIds,
                feedRepo, channelRepo, myStatusesFallback, channelFeed,
            ),
        ) { Content() }
    }
}

internal fun LazyListScope.viewedHeaderItem() {
    // The shared content lambda is passed straight to item, so no new lambda is built on each
    // call.
    item(content = ViewedUpdatesHeader.content)
}

internal fun LazyListScope.mutedHeaderItem() {
    item(content = MutedUpdatesHeader.content)
}

internal fun LazyListScope.mutedInfoItem() {
    item(content = MutedUpdatesInfo.content)
}

@Composable
internal fun LazyItemScope.viewedItem(
    g: StatusFeedGroupDto,
    onOpenFullStatus: () -> Unit,
    muteTarget: MutableState<StatusFeedGroupDto?>,
) {
    // Viewed and muted rows share the same long-press action and differ only in the dimmed flag.
    StatusFeedRow(g, false, onOpenFullStatus, MuteTargetAction(g, muteTarget))
}

@Composable
internal fun LazyItemScope.mutedItem(
    g: StatusFeedGroupDto,
    onOpenFullStatus: () -> Unit,
    muteTarget: MutableState<StatusFeedGroupDto?>,
) {
    // true dims the ring, which marks the author as muted.
    StatusFeedRow(g, true, onOpenFullStatus, MuteTargetAction(g, muteTarget))
}

@Composable
internal fun LazyItemScope.channelsHeaderItem(onOpenChannels: () -> Unit) {
    // The header object is invoked with this item scope.
    ChannelsHeaderItem(onOpenChannels).invoke(this)
}

@Composable
internal fun LazyItemScope.channelsFooterItem(onOpenChannels: () -> Unit) {
    FindChannelsItem(onOpenChannels).invoke(this)
}

@Composable
internal fun LazyItemScope.channelEmptyItem(channels: ChannelRepository?, onOpenChannels: () -> Unit) {
    // channels may be null here, unlike in channelItem.
    ChannelsEmptyItem(channels, onOpenChannels).invoke(this)
}

/**
 * A followed channel's post: open, mute its channel, react (the same emoji again takes the
 * reaction back), and the reaction's cues on this post only.
 */
@Composable
internal fun LazyItemScope.channelItem(
    post: ChannelPostDto,
    channels: ChannelRepository,
    reactBusyUuid: MutableState<String?>,
    reactErrorUuid: MutableState<String?>,
    reactBusyKind: MutableState<String?>,
    reactError: MutableState<String?>,
    reactSoftWarn: MutableState<String?>,
    scope: CoroutineScope,
    lastReactAttempt: MutableState<Pair<String, String>?>,
    channelFeed: MutableState<List<ChannelPostDto>>,
    onOpenChannelPost: (String, String, String) -> Unit,
    onOpenChannel: (String, String) -> Unit,
    channelMuteError: MutableState<String?>,
    channelMuteTarget: MutableState<ChannelDto?>,
) {
    // busy and owns compare the post against the shared single-slot states, and both require a
    // uuid. A post without one is never busy and never shows a reaction error.
    val busy = post.uuid != null && reactBusyUuid.value == post.uuid
    val owns = post.uuid != null && reactErrorUuid.value == post.uuid
    // A new handler is built on each recomposition. It captures the holders, so it always acts on
    // the current state.
    val react = ChannelReactHandler(
        post, scope, reactBusyUuid, lastReactAttempt, reactBusyKind, reactError, reactErrorUuid,
        reactSoftWarn, channels, channelFeed,
    )
    // Tapping the post's current reaction calls react with an empty string instead of the emoji,
    // which is how a reaction is taken back. busyKind is shown on the post that is busy or owns
    // the error, while the error and soft warning appear only on the owning post, so another
    // post's failure never shows on this card.
    ChannelUpdatesFeedCard(
        post = post,
        onOpen = OpenChannelAction(post, onOpenChannelPost, onOpenChannel),
        onMute = ShowMuteAction(post, channelMuteError, channelMuteTarget),
        onReact = { emoji -> react(if (emoji == post.myReaction) "" else emoji) },
        busy = busy,
        busyKind = if (busy || owns) reactBusyKind.value else null,
        error = if (owns) reactError.value else null,
        softWarn = if (owns) reactSoftWarn.value else null,
        onRetry = UpdatesReactAction(
            post, scope, lastReactAttempt, reactBusyUuid, reactBusyKind, reactError, reactErrorUuid,
            reactSoftWarn, channels, channelFeed,
        ),
        onDismiss = ClearReactStateAction(post, reactErrorUuid, reactError, reactSoftWarn, lastReactAttempt, reactBusyKind),
    )
}

/*
 * Shows the channel directory as three tabs, Following, Discover and Mine, drawn from remembered
 * MutableStates that refreshChannels fills from ChannelRepository. The same states are handed to
 * the row, follow, react and top-bar actions, so they all read and write one shared set. A
 * non-null detailUuid or a true createOpen replaces the whole screen by returning early, and
 * detailUuid is checked first. Because of that order, a create or a join can switch straight to
 * the new channel's profile. Closing a profile runs a full refresh, so changes made there show up
 * in the lists.
 */
package com.qualeno.messenger.ui.channels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Channel directory: the followed channels with their latest updates, Discover (search and
 * follow), the user's own channels; create a channel, join one by invite. A channel opens in
 * place (ChannelProfileScreen); back returns to the list, which reloads.
 */
@Composable
fun ChannelsListScreen(
    channels: ChannelRepository,
    onBack: () -> Unit,
) {
    // Tied to this composition; refreshChannels launches its loads here, and Compose cancels the
    // scope when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // 0 is Following, 1 is Discover, any other value is Mine, matching the when that picks the
    // list below.
    val tab = remember { mutableStateOf(0) }
    val query = remember { mutableStateOf("") }
    // Starts true, so the empty-state item stays hidden until the first load has finished.
    val loading = remember { mutableStateOf(true) }
    val discover = remember { mutableStateOf<List<ChannelDto>>(emptyList()) }
    val following = remember { mutableStateOf<List<ChannelDto>>(emptyList()) }
    val mine = remember { mutableStateOf<List<ChannelDto>>(emptyList()) }
    val feed = remember { mutableStateOf<List<ChannelPostDto>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // While this is non-null, every row's follow button is disabled, not just the one being
    // changed.
    val busyUuid = remember { mutableStateOf<String?>(null) }
    val detailUuid = remember { mutableStateOf<String?>(null) }
    val createOpen = remember { mutableStateOf(false) }
    val joinOpen = remember { mutableStateOf(false) }
    // Each call launches a separate coroutine. Loads that overlap are reconciled by the query
    // checks inside refreshChannels.
    val refresh = { refreshChannels(scope, query, loading, channels, discover, following, mine, error, feed) }

    // Runs on first composition and again on each query change. refresh launches into scope rather
    // than into this effect, so a load already running keeps going after the query changes.
    LaunchedEffect(query.value) { refresh() }

    // Checked before createOpen, so setting detailUuid from onCreated or onJoined always shows the
    // profile on the next composition.
    val openUuid = detailUuid.value
    if (openUuid != null) {
        val close = {
            detailUuid.value = null
            refresh()
        }
        // Back here closes the profile the same way its own back does, clearing detailUuid and
        // then reloading.
        BackHandler(onBack = close)
        ChannelProfileScreen(channels, openUuid, onBack = close)
        return
    }
    // The create screen's close only clears the flag and does not reload.
    if (createOpen.value) {
        val close = { createOpen.value = false }
        BackHandler(onBack = close)
        // onCreated clears createOpen and sets detailUuid together, so the next composition skips
        // this branch and opens the new channel's profile.
        CreateChannelScreen(
            channels = channels,
            onBack = close,
            onCreated = { uuid ->
                createOpen.value = false
                detailUuid.value = uuid
            },
        )
        return
    }
    // No early return here, so the dialog is drawn over the list, which stays composed underneath.
    if (joinOpen.value) {
        ChannelJoinInviteDialog(
            channels = channels,
            onDismiss = { joinOpen.value = false },
            onJoined = { uuid ->
                joinOpen.value = false
                detailUuid.value = uuid
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Channels") },
                navigationIcon = { TextButton(onClick = onBack) { Text("Back") } },
                actions = {
                    ChannelsTopBarActions(scope, query, loading, channels, discover, following, mine, error, feed)
                    TextButton(onClick = { joinOpen.value = true }) { Text("Join") }
                    TextButton(onClick = OpenCreateDialogAction(createOpen)) { Text("Create") }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The tab row is shown on every tab, and its labels are computed from the channel
            // lists.
            TabRow(selectedTabIndex = tab.value) {
                Tab(selected = tab.value == 0, onClick = FollowingTabSelect(tab), text = { FollowingTabLabel(following) })
                Tab(selected = tab.value == 1, onClick = DiscoverTabSelect(tab), text = { DiscoverTabLabel(discover) })
                Tab(selected = tab.value == 2, onClick = MineTabSelect(tab), text = { MineTabLabel(mine) })
            }
            // The search field exists only on Discover, but editing it reloads all lists and the
            // feed through the LaunchedEffect keyed on query.
            if (tab.value == 1) {
                OutlinedTextField(
                    value = query.value,
                    onValueChange = SetQuery(query),
                    placeholder = { Text("Search channels") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            // One error slot is shared by all tabs, so a failed load shows whichever tab is open.
            error.value?.let { message ->
                Text(
                    message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
            // Sorted copies are made on each recomposition; the state lists keep the server's
            // order.
            val list = when (tab.value) {
                0 -> following.value.sortedWith(ChannelNameComparator<ChannelDto>())
                1 -> discover.value.sortedWith(
                    ThenByNameComparator<ChannelDto>(ThenByFollowersDescendingComparator<ChannelDto>(VerifiedFirstComparator<ChannelDto>())),
                )
                else -> mine.value.sortedWith(ChannelNameComparatorB<ChannelDto>())
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                // With a finished load and nothing to show, one placeholder item replaces the
                // rows.
                if (list.isEmpty() && !loading.value) {
                    item { ChannelsListEmptyStateItem(tab, query, createOpen) }
                }
                items(list, key = ChannelUuidKey) { ch ->
                    ChannelsListRow(
                        ch = ch,
                        onOpen = OpenChannelAction(ch, NoOpTextHandler, detailUuid),
                        onFollow = ChannelFollowAction(ch, scope, busyUuid, channels, query, loading, discover, following, mine, error, feed),
                        followBusy = busyUuid.value != null,
                    )
                }
                // Updates appear only on Following, below the channel rows in the same list, and
                // only when the feed is not empty.
                if (tab.value == 0 && feed.value.isNotEmpty()) {
                    item {
                        Text(
                            "Latest updates",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                    // Feed items have no key, so Compose tracks them by position.
                    items(feed.value) { post ->
                        Column(
                            Modifier.fillMaxWidth().clickable(onClick = OpenPostChannel(post, detailUuid))
                                .padding(horizontal = 16.dp, vertical = 6.dp),
                        ) {
                            Text(
                                post.channel?.name ?: "Channel",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.primary,
                            )
                            // A null or blank body is shown as "(media update)".
                            Text(post.body?.takeIf { it.isNotBlank() } ?: "(media update)", style = MaterialTheme.typography.bodyMedium)
                            ChannelPostReactionsBar(
                                post,
                                ReactToPost(post, scope, channels, query, loading, discover, following, mine, error, feed),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** One channel: name, followers; a follow button for channels the user does not own. */
@Composable
private fun ChannelsListRow(
    ch: ChannelDto,
    onOpen: () -> Unit,
    onFollow: () -> Unit,
    followBusy: Boolean,
) {
    // The whole row is tappable; the follow button inside it handles its own taps.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                (ch.name ?: "Channel") + if (ch.isVerified == true) " ✓" else "",
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // A missing count shows as 0. The plural is dropped only for exactly 1: 0 gives "0
            // followers", 1 gives "1 follower".
            val followers = ch.followersCount ?: 0
            Text(
                "$followers follower${if (followers == 1) "" else "s"}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // A null isOwner counts as not owning the channel, so the button is shown.
        if (ch.isOwner != true) {
            TextButton(onClick = onFollow, enabled = !followBusy) {
                // A null isFollowing reads as "Follow".
                Text(if (ch.isFollowing == true) "Following" else "Follow")
            }
        }
    }
}

/** New channel: a name (required) and a description. */
@Composable
private fun CreateChannelScreen(
    channels: ChannelRepository,
    onBack: () -> Unit,
    onCreated: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New channel") },
                navigationIcon = { CreateChannelNavIcon(onBack) },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = name.value,
                onValueChange = CreateChannelNameInput(name),
                label = { Text("Channel name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = description.value,
                onValueChange = CreateChannelDescriptionInput(description),
                label = { Text("Description (optional)") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            // A name of only spaces keeps the button disabled, and so does a submit still in
            // flight.
            Button(
                onClick = CreateChannelSubmitAction(scope, busy, channels, name, description, onCreated, error),
                enabled = !busy.value && name.value.isNotBlank(),
                content = CreateChannelButtonLabel(busy),
            )
        }
    }
}

/**
 * Reloads the directory: Discover for the current query, the followed and own channels, and the
 * followed channels' feed. A failed directory request sets the error; a failed feed keeps the old.
 */
internal fun refreshChannels(
    scope: CoroutineScope,
    query: MutableState<String>,
    loading: MutableState<Boolean>,
    channels: ChannelRepository,
    discover: MutableState<List<ChannelDto>>,
    following: MutableState<List<ChannelDto>>,
    mine: MutableState<List<ChannelDto>>,
    error: MutableState<String?>,
    feed: MutableState<List<ChannelPostDto>>,
) {
    // Runs in the caller's scope, so it ends when that screen leaves composition.
    scope.launch {
        // The query at launch time, compared later to spot results that are out of date.
        val q = query.value
        loading.value = true
        try {
            // The three requests run in order. If one throws, the later ones are skipped and keep
            // their old lists, while the earlier ones have already been written. For example, a
            // failing following() leaves Discover updated, Mine unchanged and the error set.
            val found = channels.index(q).channels
            // Discover is written only if the query did not change meanwhile, so a slow result for
            // "ca" cannot overwrite a newer search for "cat".
            if (query.value == q) discover.value = found
            following.value = channels.following()
            mine.value = channels.mine()
            // Cleared only when all three directory requests succeed.
            error.value = null
        } catch (e: Throwable) {
            error.value = ApiError.message(e)
        }
        // Runs even after a directory failure. A failed feed is ignored and the previous feed
        // stays.
        runCatching { channels.feed() }.onSuccess { feed.value = it }
        // Only the load for the current query clears loading. If "a" finishes after the query
        // became "ab", the spinner state stays on until the "ab" load ends.
        if (query.value == q) loading.value = false
    }
}

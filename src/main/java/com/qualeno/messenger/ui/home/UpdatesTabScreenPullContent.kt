/*
 * Builds the updates tab body as one lazy list, with the status sections stacked above a channel
 * posts section. The caller passes in the status lists already split into recent, visible, muted
 * and viewed, along with the shared mutable state. This function only decides which rows appear
 * and in what order; the row helpers it calls read and write that state. The error, warning and
 * empty rows all get the same repositories, stores and feed state, so each can reach the status
 * feed, the muted ids and the channel feed. Because this function reads state values, Compose
 * rebuilds the list when they change.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope

/**
 * Declared on BoxScope, so it can only be called from inside a Box's content.
 */
@Composable
internal fun BoxScope.UpdatesTabScreenPullContent(
    recentFeed: List<StatusFeedGroupDto>,
    visibleFeed: List<StatusFeedGroupDto>,
    mutedFeed: List<StatusFeedGroupDto>,
    viewedFeed: List<StatusFeedGroupDto>,
    onOpenFullStatus: () -> Unit,
    myStatuses: MutableState<List<StatusDto>>,
    composeHubOpen: MutableState<Boolean>,
    muteTarget: MutableState<StatusFeedGroupDto?>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    feed: MutableState<List<StatusFeedGroupDto>>,
    loadBusy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    mutedIds: MutableState<Set<Long>>,
    statuses: StatusRepository,
    channels: ChannelRepository,
    channelFeed: MutableState<List<ChannelPostDto>>,
    refreshing: MutableState<Boolean>,
    onOpenChannels: () -> Unit,
    channelReactBusyUuid: MutableState<String?>,
    channelReactErrorUuid: MutableState<String?>,
    channelReactBusyKind: MutableState<String?>,
    channelReactError: MutableState<String?>,
    channelReactSoftWarn: MutableState<String?>,
    channelLastReactAttempt: MutableState<Pair<String, String>?>,
    onOpenChannelPost: (channelUuid: String, postUuid: String, channelDisplayName: String) -> Unit,
    onOpenChannel: (channelUuid: String, channelDisplayName: String) -> Unit,
    channelMuteError: MutableState<String?>,
    channelMuteTarget: MutableState<ChannelDto?>,
) {
    // The list fills its parent and leaves 88dp of empty space after the last row.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 88.dp),
    ) {
        // ── Recent Updates ──
        recentStatusesItem(recentFeed)
        statusComposeHubItem(
            onOpenFullStatus = onOpenFullStatus,
            myStatuses = myStatuses,
            composeHubOpen = composeHubOpen,
        )
        // The recent header and the compose hub are always added, but the recent feed row appears
        // only when there is at least one recent group.
        if (recentFeed.isNotEmpty()) {
            recentFeedItem(recentFeed, onOpenFullStatus, muteTarget)
        }
        // Errors and soft warnings are checked separately, so both rows can show at once, with the
        // error row first.
        error.value?.let { msg ->
            errorRetryItem(
                text = msg,
                scope = scope,
                feed = feed,
                loadBusy = loadBusy,
                softWarn = softWarn,
                error = error,
                app = app,
                muteStore = muteStore,
                mutedIds = mutedIds,
                feedRepo = statuses,
                channelRepo = channels,
                myStatusesFallback = myStatuses,
                channelFeed = channelFeed,
                refreshing = refreshing,
            )
        }
        softWarn.value?.let { msg ->
            softWarnItem(
                text = msg,
                scope = scope,
                feed = feed,
                loadBusy = loadBusy,
                softWarn = softWarn,
                error = error,
                app = app,
                muteStore = muteStore,
                mutedIds = mutedIds,
                feedRepo = statuses,
                channelRepo = channels,
                myStatusesFallback = myStatuses,
                channelFeed = channelFeed,
                refreshing = refreshing,
            )
        }
        // Only the visible and muted lists decide this placeholder, and it stays hidden while a
        // load is busy. For example, with visible and muted empty, one viewed group and loadBusy
        // false, the empty row shows above the viewed section.
        if (visibleFeed.isEmpty() && mutedFeed.isEmpty() && !loadBusy.value) {
            emptyFeedItem(
                error = error,
                softWarn = softWarn,
                scope = scope,
                feed = feed,
                loadBusy = loadBusy,
                app = app,
                muteStore = muteStore,
                mutedIds = mutedIds,
                feedRepo = statuses,
                channelRepo = channels,
                myStatusesFallback = myStatuses,
                channelFeed = channelFeed,
            )
        }
        // Viewed section
        if (viewedFeed.isNotEmpty()) {
            viewedHeaderItem()
            // Rows are keyed by the owner's user id. A group without a user falls back to a fixed
            // string, and the "viewed-" and "muted-" prefixes keep the two sections' fallbacks
            // apart.
            items(
                items = viewedFeed,
                key = { it.uid ?: "viewed-noid" },
            ) { g ->
                viewedItem(g, onOpenFullStatus, muteTarget)
            }
        }
        // Muted section
        if (mutedFeed.isNotEmpty()) {
            mutedHeaderItem()
            mutedInfoItem()
            // Muted groups are keyed the same way as viewed ones, with their own fallback string.
            items(
                items = mutedFeed,
                key = { it.uid ?: "muted-noid" },
            ) { g ->
                mutedItem(g, onOpenFullStatus, muteTarget)
            }
        }

        // ── Channels section ──
        item {
            // The header and footer rows are both added before the posts, so the footer sits
            // between the header and the channel feed, not at the end.
            channelsHeaderItem(onOpenChannels)
        }
        item {
            channelsFooterItem(onOpenChannels)
        }
        // Channel posts feed
        if (channelFeed.value.isEmpty()) {
            // An empty channel feed is replaced by this single placeholder row, which still gets
            // the repository and the open-channels callback.
            item {
                channelEmptyItem(channels, onOpenChannels)
            }
        } else {
            // Each post row shares the same reaction busy, error and warning state and the same
            // mute state, which lets a row see which post and reaction kind is in progress. Rows
            // are keyed by the post uuid, with a fixed fallback.
            items(
                items = channelFeed.value,
                key = { it.uuid ?: "ch-post-noid" },
            ) { post ->
                channelItem(
                    post = post,
                    channels = channels,
                    reactBusyUuid = channelReactBusyUuid,
                    reactErrorUuid = channelReactErrorUuid,
                    reactBusyKind = channelReactBusyKind,
                    reactError = channelReactError,
                    reactSoftWarn = channelReactSoftWarn,
                    scope = scope,
                    lastReactAttempt = channelLastReactAttempt,
                    channelFeed = channelFeed,
                    onOpenChannelPost = onOpenChannelPost,
                    onOpenChannel = onOpenChannel,
                    channelMuteError = channelMuteError,
                    channelMuteTarget = channelMuteTarget,
                )
            }
        }
    }
}

/**
 * Gives the group owner's user id, or null when the group has no user; here it is used only for
 * list keys.
 */
private val StatusFeedGroupDto.uid: Long? get() = user?.id

/*
 * Asks the channel repository to mute a channel for good, then either refreshes the Updates state
 * through reloadAll or records a readable error; most parameters are only passed through to
 * reloadAll.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto

/** Mutes the channel permanently; on success clears the mute target and reloads the Updates lists. */
internal suspend fun muteChannelAlways(
    repo: ChannelRepository,
    ch: ChannelDto,
    channelMuteTarget: MutableState<ChannelDto?>,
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
    channelMuteError: MutableState<String?>,
    channelMuteBusy: MutableState<Boolean>,
) {
    // A null uuid makes the !! throw inside runCatching, so it lands in onFailure like an API
    // error instead of escaping to the caller.
    runCatching { repo.muteAlways(ch.uuid!!) }
        .onSuccess {
            channelMuteTarget.value = null
            reloadAll(feed, loadBusy, softWarn, error, app, muteStore, mutedIds, statuses, channels, myStatuses, channelFeed)
        }
        .onFailure { channelMuteError.value = ApiError.message(it) }
    // Cleared on both paths, and on success only after reloadAll has returned, so the busy state
    // also covers the reload.
    channelMuteBusy.value = false
}

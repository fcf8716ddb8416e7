/*
 * Removes a channel mute through the repository, following the same steps as the permanent-mute
 * path: success triggers a full reload of the Updates state, and failure stores the message in
 * channelMuteError.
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

/** Unmutes the channel; on success clears the mute target and reloads the Updates lists. */
internal suspend fun unmuteChannel(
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
    // The uuid!! sits inside runCatching, so a channel without a uuid is reported through
    // channelMuteError rather than crashing.
    runCatching { repo.unmute(ch.uuid!!) }
        .onSuccess {
            // Cleared before reloading, so the mute target is already gone while the lists
            // refresh.
            channelMuteTarget.value = null
            reloadAll(feed, loadBusy, softWarn, error, app, muteStore, mutedIds, statuses, channels, myStatuses, channelFeed)
        }
        .onFailure { channelMuteError.value = ApiError.message(it) }
    // Reset whether the call succeeded or failed.
    channelMuteBusy.value = false
}

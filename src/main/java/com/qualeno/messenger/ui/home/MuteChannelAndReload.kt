/*
 * Mutes the channel for the given number of hours through `repository`. On success, it clears the
 * pending mute target and reloads every home feed through `reloadAll`, passing the separate
 * `channels` repository. On failure, it stores a readable message in `channelMuteError`.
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

internal suspend fun muteChannelAndReload(
    repository: ChannelRepository,
    channel: ChannelDto,
    hours: Int,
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
    // `runCatching` also turns a null `uuid` (the `!!` throwing) into a failure, so that case sets
    // `channelMuteError` instead of crashing.
    runCatching {
        repository.mute(channel.uuid!!, hours)
    }.onSuccess {
        // The target is cleared only after the mute succeeds, so a failed attempt leaves it set.
        channelMuteTarget.value = null
        reloadAll(
            feed,
            loadBusy,
            softWarn,
            error,
            app,
            muteStore,
            mutedIds,
            statuses,
            channels,
            myStatuses,
            channelFeed,
        )
    }.onFailure {
        channelMuteError.value = ApiError.message(it)
    }
    // This runs after either branch, so the busy flag is reset on success and failure alike.
    channelMuteBusy.value = false
}

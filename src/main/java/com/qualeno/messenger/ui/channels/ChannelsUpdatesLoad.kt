package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto

// Keeps the first five entries of each list; a failed request leaves its state unchanged.
internal suspend fun loadChannelsUpdates(
    channels: ChannelRepository,
    followingState: MutableState<List<ChannelDto>>,
    feedState: MutableState<List<ChannelPostDto>>,
) {
    // Each call is wrapped separately, so a failed following request still lets the feed request
    // run. The two run in sequence.
    runCatching { channels.following() }.onSuccess { followingState.value = it.take(5) }
    runCatching { channels.feed() }.onSuccess { feedState.value = it.take(5) }
}

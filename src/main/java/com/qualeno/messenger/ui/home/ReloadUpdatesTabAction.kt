/*
 * Binds the coroutine scope, the app, the repositories, the mute store and the updates-tab states
 * into a no-argument action that runs the full reload each time it is invoked.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope

/**
 * Nothing runs until the returned lambda is called. Each call passes the same MutableState
 * instances, so anything reload updates lands in the caller's own states.
 */
fun ReloadUpdatesTabAction(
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
): () -> Unit = {
    reload(
        scope = scope,
        feed = feed,
        loadBusy = loadBusy,
        softWarn = softWarn,
        error = error,
        app = app,
        muteStore = muteStore,
        mutedIds = mutedIds,
        statuses = statuses,
        channels = channels,
        myStatuses = myStatuses,
        channelFeed = channelFeed,
    )
}

/*
 * Bundles the arguments of reload into an object that works as a no-argument click callback, so a
 * button can trigger reload. The constructor captures the coroutine scope, the feed, mute and
 * status state holders and both repositories. invoke forwards them to reload in a fixed order each
 * time it runs and does no work of its own.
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

internal class UpdatesTabReloadAction(
    private val scope: CoroutineScope,
    private val feed: MutableState<List<StatusFeedGroupDto>>,
    private val loadBusy: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val app: MessengerApp,
    private val muteStore: StatusMuteStore,
    private val mutedIds: MutableState<Set<Long>>,
    private val statuses: StatusRepository,
    private val channels: ChannelRepository,
    private val myStatuses: MutableState<List<StatusDto>>,
    private val channelFeed: MutableState<List<ChannelPostDto>>
) : () -> Unit {
    /**
     * Each call starts reload with no guard of its own; UpdatesTabItemContent prevents overlapping
     * runs by disabling Retry while loadBusy or refreshing is set.
     */
    override fun invoke() {
        reload(
            scope,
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
            channelFeed
        )
    }
}

/*
 * Turns a reload function with twelve parameters into a click handler that takes no arguments.
 * UpdatesTabScreenReload names the function type, and UpdatesTabScreenReloadAction stores one
 * value for each of its parameters along with the function itself. Its invoke calls the function
 * with those values in their declared order. Because the class implements () -> Unit, an instance
 * can be passed wherever a plain callback is expected, such as a button's onClick.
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

/** Reloads the Updates tab from the given scope and states. */
internal typealias UpdatesTabScreenReload = (
    CoroutineScope,
    MutableState<List<StatusFeedGroupDto>>,
    MutableState<Boolean>,
    MutableState<String?>,
    MutableState<String?>,
    MessengerApp,
    StatusMuteStore,
    MutableState<Set<Long>>,
    StatusRepository,
    ChannelRepository,
    MutableState<List<StatusDto>>,
    MutableState<List<ChannelPostDto>>,
) -> Unit

/**
 * The values are fixed at construction, so an instance always reloads with the states it was built
 * with; softWarn and error share the type MutableState<String?>, so the compiler cannot catch a
 * swap between them.
 */
internal class UpdatesTabScreenReloadAction(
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
    private val channelFeed: MutableState<List<ChannelPostDto>>,
    private val reload: UpdatesTabScreenReload,
) : () -> Unit {
    override operator fun invoke() {
        // Arguments are passed through positionally, in the same order as the constructor; what
        // happens in scope is decided entirely by the supplied reload function.
        reload(
            scope, feed, loadBusy, softWarn, error, app, muteStore, mutedIds,
            statuses, channels, myStatuses, channelFeed,
        )
    }
}

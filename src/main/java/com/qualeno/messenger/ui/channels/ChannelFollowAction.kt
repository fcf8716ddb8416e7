/*
 * Toggles whether the user follows one channel, and is used as a click handler. It marks the
 * channel as busy, then launches a coroutine that calls unfollow if the channel is followed and
 * follow otherwise. On success it reloads the lists through refreshChannels; on failure it shows a
 * readable error. After either outcome it clears the busy marker.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChannelFollowAction(
    private val ch: ChannelDto,
    private val scope: CoroutineScope,
    private val busyUuid: MutableState<String?>,
    private val channels: ChannelRepository,
    private val query: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val discover: MutableState<List<ChannelDto>>,
    private val following: MutableState<List<ChannelDto>>,
    private val mine: MutableState<List<ChannelDto>>,
    private val error: MutableState<String?>,
    private val feed: MutableState<List<ChannelPostDto>>,
) : () -> Unit {
    override fun `invoke`() {
        val uuid = ch.uuid ?: return
        // A pending request on any channel blocks new clicks, because only a null marker means
        // idle.
        if (busyUuid.value != null) return
        busyUuid.value = uuid
        scope.launch {
            val r = runCatching {
                // A null follow flag counts as not followed, so the call is follow.
                if (ch.isFollowing == true) channels.unfollow(uuid) else channels.follow(uuid)
            }
            if (r.isSuccess) {
                refreshChannels(scope, query, loading, channels, discover, following, mine, error, feed)
            }
            r.exceptionOrNull()?.let { error.value = ApiError.message(it) }
            busyUuid.value = null
        }
    }
}

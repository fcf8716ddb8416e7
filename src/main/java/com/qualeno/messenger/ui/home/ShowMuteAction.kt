/*
 * Opens the mute dialog for a post's channel by storing that channel as the mute target. Posts
 * without a channel do nothing.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto

internal class ShowMuteAction(
    private val post: ChannelPostDto,
    private val channelMuteErrorState: MutableState<String?>,
    private val channelMuteTargetState: MutableState<ChannelDto?>,
) : Function0<Unit> {
    override fun invoke() {
        val channel = post.channel ?: return
        // The mute error is cleared before the target is set, so the dialog never opens with an
        // earlier mute error.
        channelMuteErrorState.value = null
        channelMuteTargetState.value = channel
    }
}

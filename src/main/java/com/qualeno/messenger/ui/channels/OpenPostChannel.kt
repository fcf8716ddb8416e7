/*
 * Opens the channel of one post by writing that channel's uuid into detailUuid.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ChannelPostDto

internal class OpenPostChannel(
    private val post: ChannelPostDto,
    private val detailUuid: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A post with no channel, or a channel with no uuid, leaves detailUuid unchanged.
        val channel = post.channel ?: return
        val uuid = channel.uuid ?: return
        detailUuid.value = uuid
    }
}

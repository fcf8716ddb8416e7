/*
 * Opens the post's channel. It opens at the post itself when a post-opening callback exists and
 * the post has a uuid, and otherwise opens the channel alone.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.ChannelPostDto

internal class OpenChannelAction(
    private val post: ChannelPostDto,
    private val onOpenChannelPost: ((String, String, String) -> Unit)?,
    private val onOpenChannel: (String, String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // A post without a channel uuid does nothing.
        val channelId = post.channel?.uuid ?: return
        // A null channel name becomes the label "Channel".
        val channelName = post.channel?.name ?: "Channel"
        val postUuid = post.uuid
        if (onOpenChannelPost != null && !postUuid.isNullOrBlank()) {
            onOpenChannelPost(channelId, postUuid, channelName)
        } else {
            onOpenChannel(channelId, channelName)
        }
    }
}

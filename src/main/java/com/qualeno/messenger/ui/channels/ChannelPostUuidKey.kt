/*
 * Gives a post's key: its uuid, or else its hash code as text.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelPostDto

private object ChannelPostUuidKey : (ChannelPostDto) -> Any {
    override fun invoke(post: ChannelPostDto): Any = post.uuid ?: post.hashCode().toString()
}

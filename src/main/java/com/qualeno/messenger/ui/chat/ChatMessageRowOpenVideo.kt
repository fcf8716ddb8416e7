/*
 * Adapts a URL-only callback to the two-argument form by pairing each URL with the captured
 * message's uuid, which may be null.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

internal class ChatMessageRowOpenVideo(
    private val onOpenVideo: (String, String?) -> Unit,
    private val m: MessageDto,
) : (String) -> Unit {
    override fun invoke(url: String) {
        onOpenVideo.invoke(url, m.uuid)
    }
}

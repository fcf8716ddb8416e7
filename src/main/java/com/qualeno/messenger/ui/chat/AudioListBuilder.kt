/*
 * Supplies lazy-list content with one row per audio message, as a function of LazyListScope so an
 * instance can stand in for a list content block. Each row opens the message's absolute media URL
 * through LinkOpener, and offers an in-chat action only when the message has a uuid.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.util.LinkOpener

internal class AudioListBuilder(
    private val audio: List<MessageDto>,
    private val context: Context,
    private val onOpenMessage: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(
            count = audio.size,
            key = ItemKeyAt(MessageUuidKey, audio),
            contentType = ItemContentTypeAt(NoContentType, audio),
        ) { i ->
            val msg = audio[i]
            // Any type other than "audio" is titled as a voice note.
            val title = if (msg.type == "audio") "Audio" else "Voice note"
            MediaListRow(
                title = title,
                subtitle = galleryDateSubtitle(msg.createdAt),
                icon = Icons.Default.Mic,
                onOpen = {
                    MediaUrlHelper.absolute(msg.mediaUrl)?.let { url ->
                        LinkOpener.open(context, url)
                    }
                },
                onOpenInChat = run {
                    val uuid = msg.uuid ?: return@run null
                    // Keyed on callback and uuid, so recompositions reuse one action instance
                    // until either changes.
                    remember(onOpenMessage, uuid) { OpenMessageAction(onOpenMessage, uuid) }
                },
            )
        }
    }
}

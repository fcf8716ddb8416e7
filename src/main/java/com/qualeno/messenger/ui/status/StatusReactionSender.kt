/*
 * Sends an emoji reaction to a status as a message in the direct chat with the group's user, and
 * reports the outcome through the done callback. The work runs in a coroutine on the given scope,
 * so invoke returns before the send finishes.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StatusReactionSender(
    private val group: StatusFeedGroupDto,
    private val scope: CoroutineScope,
    private val chat: ChatRepository,
    private val context: Context,
) : (StatusDto, String, (Boolean, String?) -> Unit) -> Unit {
    override fun invoke(
        status: StatusDto,
        emoji: String,
        done: (Boolean, String?) -> Unit,
    ) {
        val peer = group.user
        val peerId = peer?.id
        // A group without a user id fails at once, and no coroutine is launched.
        if (peerId == null) {
            done(false, "Can't react — contact missing")
            return
        }
        scope.launch {
            chat
                .runCatching {
                    // The repository is asked for the direct chat with peerId, and that chat's
                    // uuid becomes the reaction's target.
                    val dto = startDirect(null, null, peerId, null)
                    sendStatusReaction(
                        dto.uuid,
                        emoji,
                        status.uuid,
                        status.type,
                        status.body,
                        status.mediaUrl,
                        peer?.name ?: status.author?.name,
                    )
                    // This line runs only when both calls above succeed, so failed reactions are
                    // never recorded as recent.
                    SettingsPrefs(context).recordRecentReaction(emoji)
                    Unit
                }.onSuccess {
                    done(true, null)
                }.onFailure { e ->
                    done(false, ApiError.message(e).ifBlank { "Couldn't react · reaction not sent" })
                }
        }
    }
}

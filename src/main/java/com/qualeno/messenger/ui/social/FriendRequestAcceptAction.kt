/*
 * Accepts a friend request when invoked as a no-argument handler. It sends an "accepted" response
 * in the given scope, reports success and refreshes, then tries to open a direct chat with the
 * peer. A failed response goes to onError.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendshipDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FriendRequestAcceptAction(
    private val row: FriendshipDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onInfo: (String) -> Unit,
    private val name: String,
    private val refresh: () -> Unit,
    private val onOpenChat: (String, String, String) -> Unit,
    private val onError: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A row without an id cannot be answered, so the call does nothing.
        val id = row.id ?: return
        // Without a peer id the request is still accepted, but no chat opens.
        val acceptPeerId = row.peer?.id
        scope.launch {
            runCatching { social.respondFriend(id, "accepted") }
                .onSuccess {
                    onInfo("Accepted $name · you can Message now")
                    refresh()
                    if (acceptPeerId != null) {
                        // Opening the chat is best effort; a failure here is not reported
                        runCatching { social.startChatWithPeer(acceptPeerId) }
                            .getOrNull()
                            ?.let { onOpenChat(it.uuid, name, "direct") }
                    }
                }
                .onFailure { onError(ApiError.message(it)) }
        }
    }
}

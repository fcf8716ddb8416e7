/*
 * Suspending action that asks the repository for a chat with one peer; on success it passes the
 * chat's uuid, the given name and "direct" to onOpenChat, and any failure goes to onError as text.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope

internal class AcceptedFriendRowStartChat(
    private val social: SocialRepository,
    private val peerId: Long,
    private val onOpenChat: (String, String, String) -> Unit,
    private val name: String,
    private val onError: (String) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { social.startChatWithPeer(peerId) }
            .onSuccess { chat -> onOpenChat(chat.uuid, name, "direct") }
            .onFailure { onError(ApiError.message(it)) }
    }
}

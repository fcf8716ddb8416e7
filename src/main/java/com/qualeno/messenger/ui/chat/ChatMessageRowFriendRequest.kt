/*
 * Binds a peer id to a (Long) callback and forwards that same id on each call.
 */
package com.qualeno.messenger.ui.chat

internal class ChatMessageRowFriendRequest(
    private val onFriendRequest: (Long) -> Unit,
    private val peer: Long,
) : () -> Unit {
    override fun invoke() {
        onFriendRequest.invoke(peer)
    }
}

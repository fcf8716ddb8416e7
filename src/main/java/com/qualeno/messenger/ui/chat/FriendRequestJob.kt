/*
 * Sends a friend request for one peer and writes either a success text or an error text into
 * friendInfo.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ApiError

class FriendRequestJob(
    private val deps: ChatScreenDeps,
    private val peer: Long,
    private val friendInfo: MutableState<String?>,
    private val friendBusyId: MutableState<Long?>,
) {
    suspend fun execute() {
        try {
            deps.social?.requestFriend(peer)
            friendInfo.value = "Friend request sent. They can accept in Friends."
        } catch (e: Throwable) {
            friendInfo.value = ApiError.message(e)
        } finally {
            // This runs on success and failure alike, so the busy id set by FriendRequestClick is
            // released.
            friendBusyId.value = null
        }
    }
}

/*
 * Starts a friend request for a peer by marking it busy, clearing old info text and launching
 * FriendRequestJob in the given scope.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FriendRequestClick(
    private val scope: CoroutineScope,
    private val friendBusyId: MutableState<Long?>,
    private val friendInfo: MutableState<String?>,
    private val deps: ChatScreenDeps,
) : (Long) -> Unit {
    override fun invoke(peer: Long) {
        // A non-null busy id blocks further clicks until the job clears it.
        if (friendBusyId.value != null) return
        friendBusyId.value = peer
        friendInfo.value = null
        scope.launch {
            FriendRequestJob(deps, peer, friendInfo, friendBusyId).execute()
        }
    }
}

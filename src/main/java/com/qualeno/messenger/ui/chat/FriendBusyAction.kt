package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends a friend request to the tapped sender. [friendBusyId] holds the user whose request is in
 * flight (one at a time); the server's answer or error goes to [friendInfo].
 */
internal class FriendBusyAction(
    private val scope: CoroutineScope,
    private val friendBusyId: MutableState<Long?>,
    private val friendInfo: MutableState<String?>,
    private val deps: ChatScreenDeps,
) : (Long) -> Unit {
    override fun invoke(userId: Long) {
        val social = deps.social ?: return
        if (friendBusyId.value != null) return
        friendBusyId.value = userId
        scope.launch {
            runCatching { social.requestFriend(userId) }
                .onSuccess { friendInfo.value = it.message ?: "Friend request sent." }
                .onFailure { friendInfo.value = ApiError.message(it) }
            friendBusyId.value = null
        }
    }
}

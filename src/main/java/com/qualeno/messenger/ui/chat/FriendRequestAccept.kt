package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ApiError

/**
 * Accepts the pending friend request [friendshipId]. On success the request is cleared and a
 * confirmation shown; on failure the API error is shown. The busy flag is cleared either way.
 */
internal suspend fun doAccept(
    deps: ChatScreenDeps,
    friendshipId: Long,
    onPendingIncomingFriendChange: (com.qualeno.messenger.data.api.FriendshipDto?) -> Unit,
    onFriendInfoChange: (String?) -> Unit,
    onFriendGateBusyChange: (Boolean) -> Unit,
) {
    val social = deps.social ?: run {
        onFriendGateBusyChange(false)
        return
    }
    runCatching {
        social.respondFriend(friendshipId, "accepted")
    }.fold(
        onSuccess = {
            onPendingIncomingFriendChange(null)
            onFriendInfoChange(it?.message ?: "Friend request accepted.")
        },
        onFailure = { onFriendInfoChange(ApiError.message(it)) },
    )
    onFriendGateBusyChange(false)
}

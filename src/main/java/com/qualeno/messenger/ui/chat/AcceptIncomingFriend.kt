/*
 * Accepts a pending incoming friend request and reports the outcome to the UI through the passed
 * states, clearing the busy flag afterwards.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendshipDto

/** Accepts a pending incoming friend request. */
internal suspend fun acceptIncomingFriend(
    deps: ChatScreenDeps,
    fid: Long,
    pendingIncomingFriend: MutableState<FriendshipDto?>,
    friendInfo: MutableState<String?>,
    friendGateBusy: MutableState<Boolean>,
) {
    runCatching {
        deps.social?.respondFriend(fid, "accepted")
    }.onSuccess {
        pendingIncomingFriend.value = null
        friendInfo.value = "You are friends now."
    }.onFailure { e ->
        friendInfo.value = ApiError.message(e)
    }
    // Clearing the busy flag here, outside both callbacks, runs it after success and after failure
    // alike.
    friendGateBusy.value = false
}

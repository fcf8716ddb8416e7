/*
 * Fetches the friend list into friends, keeping only accepted entries, and reports failures
 * through error. friendsLoading is set before the call and cleared after both success and failure.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendshipDto

class LoadFriendsAction(
    private val friendsLoading: MutableState<Boolean>,
    private val social: SocialRepository?,
    private val friends: MutableState<List<FriendshipDto>>,
    private val error: MutableState<String?>,
) {
    suspend fun loadFriends() {
        friendsLoading.value = true
        runCatching {
            // A null social repository yields null, which is treated below as an empty list, and
            // error is cleared.
            social?.friends()
        }.onSuccess { list ->
            // Only accepted friendships can be added to a group.
            friends.value = (list ?: emptyList()).filter { it.status.equals("accepted", ignoreCase = true) }
            error.value = null
        }.onFailure { e ->
            val message = ApiError.message(e)
            // Uses a fallback message when the API error text is blank.
            error.value = if (message.isBlank()) "Couldn\u2019t load friends." else message
        }
        friendsLoading.value = false
    }
}

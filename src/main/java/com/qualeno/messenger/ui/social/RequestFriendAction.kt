/*
 * Sends a friend request for a matched contact inside the given coroutine scope. On success it
 * adds the user id to the pending set and sets an info message; on failure it sets an error
 * message.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MatchedContactDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RequestFriendAction(
    private val contact: MatchedContactDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val pendingIds: MutableState<Set<Long>>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A contact without an id is skipped, and nothing is launched.
        val userId = contact.id ?: return
        scope.launch {
            runCatching { social.requestFriend(userId) }
                .onSuccess {
                    // The set is replaced, not changed in place, so observers of the state see the
                    // update.
                    pendingIds.value += userId
                    info.value = "Friend request sent to ${contact.name}"
                }
                .onFailure { error.value = ApiError.message(it) }
        }
    }
}

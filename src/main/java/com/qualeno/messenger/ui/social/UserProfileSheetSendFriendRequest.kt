/*
 * Sends a friend request for the profiled user in a coroutine and mirrors the result into the
 * sheet's shared Compose state. Success clears the error and marks the friendship as pending and
 * outgoing. Failure stores a message for the sheet.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UserProfileSheetSendFriendRequest(
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val userId: Long?,
    private val error: MutableState<String?>,
    private val friendshipStatus: MutableState<String?>,
    private val direction: MutableState<String?>,
    private val friendshipId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching {
                social.requestFriend(userId!!)
            }.onSuccess { resp ->
                error.value = null
                friendshipStatus.value = "pending"
                direction.value = "outgoing"
                // If the response carries no friendship id, the previous friendshipId value is
                // kept.
                resp.friendship?.id?.let { friendshipId.value = it }
            }.onFailure { e ->
                val code = ApiError.httpCode(e)
                // A 503, for example, shows the fixed retry text, while a 404 shows ApiError's own
                // message.
                error.value =
                    if (code in 500..599) {
                        "Could not send friend request. Try again."
                    } else {
                        ApiError.message(e)
                    }
            }
        }
    }
}

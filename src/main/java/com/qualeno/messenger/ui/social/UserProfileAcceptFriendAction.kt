/*
 * Accepts a friend request and brings the profile sheet up to date. It is a suspend function
 * object taking a CoroutineScope: invoke sends respondFriend for request id with "accepted", and
 * on success calls refresh with the sheet's scope and state holders, then onDismiss. On failure it
 * writes an API error message into error, except that cancellation is rethrown.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.IntroDmQuotaDto
import com.qualeno.messenger.data.api.RoomUserProfileDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class UserProfileAcceptFriendAction(
    private val social: SocialRepository,
    private val id: Long,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val seed: ProfileSheetSeed,
    private val userId: Long?,
    private val profile: MutableState<RoomUserProfileDto?>,
    private val friendshipStatus: MutableState<String?>,
    private val friendshipId: MutableState<Long?>,
    private val direction: MutableState<String?>,
    private val onIntroQuota: (IntroDmQuotaDto) -> Unit,
    private val introRemaining: MutableState<Int?>,
    private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // runCatching catches every throwable; cancellation is rethrown and the rest go to the
        // sheet error.
        runCatching { social.respondFriend(id, "accepted") }
            .onSuccess {
                // Runs before onDismiss. Exceptions thrown by refresh or onDismiss here are
                // outside runCatching and propagate to the caller of invoke.
                refresh(
                    scope,
                    loading,
                    seed,
                    userId,
                    profile,
                    friendshipStatus,
                    friendshipId,
                    direction,
                    social,
                    onIntroQuota,
                    introRemaining,
                    error,
                )
                onDismiss()
            }.onFailure {
                // Rethrowing keeps coroutine cancellation working instead of turning it into a
                // message on the sheet.
                if (it is CancellationException) throw it
                setSheetError(error, it)
            }
    }
}

/**
 * Overwrites any earlier error text with ApiError.message(t).
 */
private fun setSheetError(error: MutableState<String?>, t: Throwable) {
    error.value = ApiError.message(t)
}

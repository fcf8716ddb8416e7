/*
 * Adapts the sheet's friendship action to a plain no-argument callback backed by shared Compose
 * state. When called, it reads the friendship id once. It then launches a coroutine in the given
 * scope, which builds a UserProfileAcceptFriendAction from the same state holders and runs it. A
 * later change to friendshipId does not affect an action that is already launched.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.IntroDmQuotaDto
import com.qualeno.messenger.data.api.RoomUserProfileDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches the friendship action for the sheet's current friendship id; does nothing when no id is known.
 */
@Suppress("LongParameterList")
internal class UserProfileSheetFriendshipAction(
    private val scope: CoroutineScope,
    private val friendshipId: MutableState<Long?>,
    private val social: SocialRepository,
    private val onDismiss: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val seed: ProfileSheetSeed,
    private val userId: Long?,
    private val profile: MutableState<RoomUserProfileDto?>,
    private val friendshipStatus: MutableState<String?>,
    private val direction: MutableState<String?>,
    private val onIntroQuota: (IntroDmQuotaDto) -> Unit,
    private val introRemaining: MutableState<Int?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val id = friendshipId.value ?: return
        // launch returns at once, so invoke does not wait for the accept action to finish.
        scope.launch {
            // A new action object is built on each call and receives both the outer scope and the
            // launched coroutine as its scope argument.
            UserProfileAcceptFriendAction(
                social = social,
                id = id,
                onDismiss = onDismiss,
                scope = scope,
                loading = loading,
                seed = seed,
                userId = userId,
                profile = profile,
                friendshipStatus = friendshipStatus,
                friendshipId = friendshipId,
                direction = direction,
                onIntroQuota = onIntroQuota,
                introRemaining = introRemaining,
                error = error,
            ).invoke(this)
        }
    }
}

/*
 * Packs everything messagePeer needs into a no-argument function object, so it can be passed as a
 * click handler. Each invoke forwards the nine captured values to messagePeer in the same order.
 * The profile and error holders themselves are passed, not their current values.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.RoomUserProfileDto
import kotlinx.coroutines.CoroutineScope

internal class UserProfileMessagePeerPrimary(
    private val userId: Long?,
    private val seed: ProfileSheetSeed,
    private val scope: CoroutineScope,
    private val profile: MutableState<RoomUserProfileDto?>,
    private val social: SocialRepository,
    private val onDismiss: () -> Unit,
    private val onOpenChat: (roomId: String, roomName: String) -> Unit,
    private val onOpenGeminiPlans: () -> Unit,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = messagePeer(
        userId,
        seed,
        scope,
        profile,
        social,
        onDismiss,
        onOpenChat,
        onOpenGeminiPlans,
        error,
    )
}

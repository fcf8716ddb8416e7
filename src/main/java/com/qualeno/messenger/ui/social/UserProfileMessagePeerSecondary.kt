/*
 * Holds the same nine values as UserProfileMessagePeerPrimary and forwards them to messagePeer in
 * the same order on each invoke, giving a second no-argument click handler. The MutableState
 * holders are handed over as objects rather than as snapshots of their values.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.RoomUserProfileDto
import kotlinx.coroutines.CoroutineScope

internal class UserProfileMessagePeerSecondary(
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

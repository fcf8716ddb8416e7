/*
 * Records that the user accepted a public room's rules, then continues the join flow. On invoke,
 * it hides the rules dialog and passes the room uuid, with each room list state, to
 * markRoomRulesAcked. It then stores a rules-acked copy of the room in pendingRoom. Finally it
 * launches a coroutine that sends the acknowledgement to the server before calling proceedJoin.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AckRulesAndJoin(
    private val room: PublicRoomDto,
    private val scope: CoroutineScope,
    private val showRules: MutableState<Boolean>,
    private val ackedRoomUuids: MutableState<Set<String>>,
    private val browseRooms: MutableState<List<PublicRoomDto>>,
    private val favorites: MutableState<List<PublicRoomDto>>,
    private val trending: MutableState<List<PublicRoomDto>>,
    private val pendingRoom: MutableState<PublicRoomDto?>,
    private val premiumPass: MutableState<PublicRoomDto?>,
    private val social: SocialRepository,
    private val error: MutableState<String?>,
    private val context: Context,
    private val pendingJoinAfterMic: MutableState<PublicRoomDto?>,
    private val showMicRationale: MutableState<Boolean>,
    private val openingKey: MutableState<String?>,
    private val onOpenChat: (String, String, String) -> Unit,
    private val showAge: MutableState<Boolean>,
    private val ageConfirmedLocal: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Without a uuid the room cannot be acknowledged or joined, so the handler returns and
        // leaves the dialog visible.
        val uuid = room.uuid ?: return
        showRules.value = false
        markRoomRulesAcked(
            ackedRoomUuids,
            browseRooms,
            favorites,
            trending,
            pendingRoom,
            premiumPass,
            uuid,
        )
        // Uses the room already pending in preference to the constructor's room, so state set
        // earlier in the flow is kept. The copy has rulesAcked = true before it is stored and
        // passed on.
        val roomForJoin = (pendingRoom.value ?: room).copy(rulesAcked = true)
        pendingRoom.value = roomForJoin
        scope.launch {
            // The join goes ahead even if the server-side acknowledgement fails.
            runCatching { social.ackRoomRules(uuid) }
                .onFailure { error.value = ApiError.message(it) }
            // Runs in the same coroutine only after the acknowledgement request returns, so the
            // two calls always happen in this order.
            proceedJoin(
                context,
                scope,
                pendingJoinAfterMic,
                showMicRationale,
                openingKey,
                error,
                onOpenChat,
                social,
                ackedRoomUuids,
                pendingRoom,
                showAge,
                showRules,
                ageConfirmedLocal,
                roomForJoin,
            )
        }
    }
}

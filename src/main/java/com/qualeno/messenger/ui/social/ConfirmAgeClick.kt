/*
 * Handles a tap that confirms the user's age for a room, then opens that room. The local flag and
 * the dialog change at once. The server confirmation runs in a coroutine on the given scope.
 * Whether it succeeds or fails, the same openRoom call follows with every shared state and the
 * age-marked room copy.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmAgeClick(
    private val room: PublicRoomDto,
    private val scope: CoroutineScope,
    private val ageConfirmedLocalState: MutableState<Boolean>,
    private val showAgeState: MutableState<Boolean>,
    private val social: SocialRepository,
    private val errorState: MutableState<String?>,
    private val pendingRoomState: MutableState<PublicRoomDto?>,
    private val ackedRoomUuidsState: MutableState<Set<String>>,
    private val showRulesState: MutableState<Boolean>,
    private val context: Context,
    private val pendingJoinAfterMicState: MutableState<PublicRoomDto?>,
    private val showMicRationaleState: MutableState<Boolean>,
    private val openingKeyState: MutableState<String?>,
    private val onOpenChat: (threadUuid: String, roomName: String, roomUuid: String) -> Unit,
) : () -> Unit {

    override fun invoke() {
        // Set before the network call, so the UI treats the age as confirmed without waiting.
        ageConfirmedLocalState.value = true
        showAgeState.value = false
        // openRoom receives this copy, so it sees the room as age confirmed while the original
        // room value stays unchanged.
        val roomWithAge = room.copy(ageConfirmed = true)
        scope.launch {
            runCatching { social.confirmAge() }
                .onSuccess {
                    openRoom(errorState, ageConfirmedLocalState, pendingRoomState, showAgeState, ackedRoomUuidsState, showRulesState, context, scope, pendingJoinAfterMicState, showMicRationaleState, openingKeyState, onOpenChat, social, roomWithAge)
                }
                .onFailure { e ->
                    errorState.value = ApiError.message(e)
                    // The age is already confirmed locally, so the room still opens.
                    openRoom(errorState, ageConfirmedLocalState, pendingRoomState, showAgeState, ackedRoomUuidsState, showRulesState, context, scope, pendingJoinAfterMicState, showMicRationaleState, openingKeyState, onOpenChat, social, roomWithAge)
                }
        }
    }
}

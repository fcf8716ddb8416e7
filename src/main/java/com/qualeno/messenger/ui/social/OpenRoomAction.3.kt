package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import kotlinx.coroutines.CoroutineScope

/**
 * Binds one room to the open flow so each row gets its own handler. It carries age, rules and mic
 * prompt state, since openRoom may stop at any of those.
 */
internal class OpenRoomAction(
    private val room: PublicRoomDto,
    private val error: MutableState<String>,
    private val ageConfirmedLocal: MutableState<Boolean?>,
    private val pendingRoom: MutableState<PublicRoomDto?>,
    private val showAge: MutableState<Boolean>,
    private val ackedRoomUuids: MutableState<Set<String>>,
    private val showRules: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val pendingJoinAfterMic: MutableState<PublicRoomDto?>,
    private val showMicRationale: MutableState<Boolean>,
    private val openingKey: MutableState<String?>,
    private val onOpenChat: (String, String, String) -> Unit,
    private val social: SocialRepository,
) : () -> Unit {
    override fun invoke() {
        // openRoom takes the room as its last argument, not its first as in this constructor.
        openRoom(error, ageConfirmedLocal, pendingRoom, showAge, ackedRoomUuids, showRules, context, scope, pendingJoinAfterMic, showMicRationale, openingKey, onOpenChat, social, room)
    }
}

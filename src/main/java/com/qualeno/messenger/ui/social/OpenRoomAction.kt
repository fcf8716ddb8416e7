/*
 * Wraps one room and the screen's open-flow state into a no-argument callback, so a list row can
 * start opening a room without holding that state itself. On invocation, every field is forwarded
 * unchanged to openRoom, including the shared holders for age confirmation, rules acknowledgement,
 * mic rationale and the opening key, plus the context, scope, repository and onOpenChat callback.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import kotlinx.coroutines.CoroutineScope

/** Opens [room] through the screen's shared open flow. */
internal class OpenRoomAction(
    private val room: PublicRoomDto,
    private val error: MutableState<String?>,
    private val ageConfirmedLocal: MutableState<Boolean>,
    private val pendingRoom: MutableState<PublicRoomDto?>,
    private val showAge: MutableState<Boolean>,
    private val ackedRoomUuids: MutableState<Set<String>>,
    private val showRules: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val pendingJoinAfterMic: MutableState<PublicRoomDto?>,
    private val showMicRationale: MutableState<Boolean>,
    private val openingKey: MutableState<String?>,
    private val onOpenChat: (roomId: String, title: String, voiceChannelId: String) -> Unit,
    private val social: SocialRepository,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so their order must match openRoom's parameter list, with the
        // room passed last.
        openRoom(
            error,
            ageConfirmedLocal,
            pendingRoom,
            showAge,
            ackedRoomUuids,
            showRules,
            context,
            scope,
            pendingJoinAfterMic,
            showMicRationale,
            openingKey,
            onOpenChat,
            social,
            room,
        )
    }
}

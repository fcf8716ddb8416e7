package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import kotlinx.coroutines.CoroutineScope

/**
 * Binds one room to the state and callbacks openRoom takes, so it can serve as a plain () -> Unit
 * click handler.
 */
private class OpenRoomAction(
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
    private val onOpenChat: (uuid: String, title: String, channelId: String) -> Unit,
    private val social: SocialRepository,
) : () -> Unit {
    /**
     * The holders are passed as MutableState objects, not their values, so openRoom reads and
     * writes current state at each call.
     */
    override fun invoke() = openRoom(error, ageConfirmedLocal, pendingRoom, showAge, ackedRoomUuids, showRules, context, scope, pendingJoinAfterMic, showMicRationale, openingKey, onOpenChat, social, room)
}

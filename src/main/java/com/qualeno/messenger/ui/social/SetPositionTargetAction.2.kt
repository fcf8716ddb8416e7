package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicRoomDto

/**
 * Binds a room so a row can select it as the position target.
 */
internal class SetPositionTargetAction(
    private val room: PublicRoomDto,
    private val positionTarget: MutableState<PublicRoomDto?>,
) : () -> Unit {
    override fun invoke() = setPositionTarget(positionTarget, room)
}

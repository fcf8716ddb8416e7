/*
 * Binds a room to a no-argument callback that stores it in the caller-owned positionTarget state
 * when invoked.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicRoomDto

internal class SetPositionTargetAction(
    private val room: PublicRoomDto,
    private val positionTarget: MutableState<PublicRoomDto?>,
) : () -> Unit {
    override fun invoke() {
        positionTarget.value = room
    }
}

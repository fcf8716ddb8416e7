/*
 * Clears the room held in the shared position-target state by setting it to null.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicRoomDto

private class ClearPositionTargetAction(
    private val positionTargetState: MutableState<PublicRoomDto?>,
) : () -> Unit {

    override fun invoke() {
        positionTargetState.value = null
    }
}

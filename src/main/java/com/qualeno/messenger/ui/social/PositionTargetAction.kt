/*
 * Builds a zero-argument action that, when run, marks one room as the position target.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicRoomDto

private class PositionTargetAction(
    private val room: PublicRoomDto,
    private val positionTarget: MutableState<PublicRoomDto?>,
) : () -> Unit {
    /**
     * Each call writes the same room captured at construction.
     */
    override fun invoke() { setPositionTarget(positionTarget, room) }
}

private fun setPositionTarget(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) { state.value = value }

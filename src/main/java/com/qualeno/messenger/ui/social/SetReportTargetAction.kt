/*
 * Binds a room to a callback that, when invoked, writes it into the caller-owned reportTarget
 * state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicRoomDto

internal class SetReportTargetAction(
    private val room: PublicRoomDto,
    private val reportTarget: MutableState<PublicRoomDto?>,
) : () -> Unit {
    override fun invoke() {
        reportTarget.value = room
    }
}

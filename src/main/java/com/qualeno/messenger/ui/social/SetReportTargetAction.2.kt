package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicRoomDto

/**
 * Binds a room so a row can select it as the report target.
 */
internal class SetReportTargetAction(
    private val room: PublicRoomDto,
    private val reportTarget: MutableState<PublicRoomDto?>,
) : () -> Unit {
    override fun invoke() = setReportTarget(reportTarget, room)
}

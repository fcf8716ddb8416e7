/*
 * Builds a zero-argument action that, when run, stores one room as the report target.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicRoomDto

private class ReportTargetAction(
    private val room: PublicRoomDto,
    private val reportTarget: MutableState<PublicRoomDto?>,
) : () -> Unit {
    override fun invoke() { setReportTarget(reportTarget, room) }
}

/**
 * Accepts null too, though the action always passes its non-null room.
 */
private fun setReportTarget(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) { state.value = value }

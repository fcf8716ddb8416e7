package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class MuteTargetAction(
    private val g: StatusFeedGroupDto,
    private val muteTarget: MutableState<StatusFeedGroupDto?>,
) : () -> Unit {
    /**
     * A non-null muteTarget holds the group chosen for muting.
     */
    override fun invoke() {
        muteTarget.value = g
    }
}

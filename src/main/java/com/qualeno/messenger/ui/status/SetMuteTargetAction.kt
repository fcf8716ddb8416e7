/*
 * Invoking it stores its fixed group as the shared mute target, replacing any earlier target,
 * through the file-private setMuteTarget.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class SetMuteTargetAction(
    private val group: StatusFeedGroupDto,
    private val muteTarget: MutableState<StatusFeedGroupDto?>,
) : Function0<Unit> {
  override fun invoke() {
    setMuteTarget(muteTarget, group)
  }
}

private fun setMuteTarget(muteTarget: MutableState<StatusFeedGroupDto?>, value: StatusFeedGroupDto?) { muteTarget.value = value }

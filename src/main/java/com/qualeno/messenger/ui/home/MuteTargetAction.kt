/*
 * A no-argument callback that stores its group in shared state as the pending mute target.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

class MuteTargetAction(
  private val group: StatusFeedGroupDto,
  private val muteTarget: MutableState<StatusFeedGroupDto?>,
) : () -> Unit {
  override fun invoke() {
    muteTarget.value = group
  }
}

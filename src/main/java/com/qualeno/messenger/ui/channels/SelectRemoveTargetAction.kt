/*
 * Provides a file-private click action that marks one channel member as the pending removal target
 * in shared state.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelMemberDto

private class SelectRemoveTargetAction(
  private val member: ChannelMemberDto,
  private val removeTarget: MutableState<ChannelMemberDto?>,
) : Function0<Unit> {
  override fun invoke() = selectRemoveTarget(removeTarget, member)
}

/**
 * The nullable parameter also lets a caller clear the target by passing null.
 */
private fun selectRemoveTarget(removeTarget: MutableState<ChannelMemberDto?>, member: ChannelMemberDto?) { removeTarget.value = member }

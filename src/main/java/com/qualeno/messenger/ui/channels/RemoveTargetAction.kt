/*
 * Marks a chosen member as the pending removal target by writing it into a caller-owned Compose
 * state from a zero-argument callback.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelMemberDto

/** Sets [member] as the pending removal target. */
private class RemoveTargetAction(
    private val member: ChannelMemberDto,
    private val removeTarget: MutableState<ChannelMemberDto?>,
) : () -> Unit {
    override fun invoke(): Unit {
        setRemoveTarget(removeTarget, member)
    }
}

/**
 * Accepts null as well, which clears the pending target; the class passes only its captured
 * member.
 */
private fun setRemoveTarget(removeTarget: MutableState<ChannelMemberDto?>, member: ChannelMemberDto?) { removeTarget.value = member }

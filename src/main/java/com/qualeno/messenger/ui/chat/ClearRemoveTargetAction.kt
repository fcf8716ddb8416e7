/*
 * Wraps one step as a no-argument callback: invoking it passes null to setRemoveTarget for the
 * held removal-target state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ParticipantDto

internal class ClearRemoveTargetAction(
    private val removeTarget: MutableState<ParticipantDto?>,
) : () -> Unit {
    override fun invoke() {
        setRemoveTarget(removeTarget, null)
    }
}

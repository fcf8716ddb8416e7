/*
 * Chooses the join button's text from two shared states. The in-progress wording appears only
 * while busy is true and busyPhase is JOIN. Being busy in any other phase, IDLE included, still
 * shows "Join call".
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty

/** Button label for the primary join-flow button. */
internal class CallLinkDialogJoinLabel(
    private val busy: MutableState<Boolean>,
    private val busyPhase: MutableState<CallLinksHonesty.Phase>,
) {
    @Composable
    fun invoke(rowScope: RowScope) {
        // Both states are read during composition, so a change to either one recomposes this
        // label.
        Text(
            if (busy.readBusy() && busyPhase.readBusyPhase() == CallLinksHonesty.Phase.JOIN) "Joining…" else "Join call",
        )
    }
}

private fun MutableState<Boolean>.readBusy(): Boolean = this.value

private fun MutableState<CallLinksHonesty.Phase>.readBusyPhase(): CallLinksHonesty.Phase = this.value

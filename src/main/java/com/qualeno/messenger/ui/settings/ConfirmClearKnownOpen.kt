/*
 * No-argument callback that sets the confirm-clear state to true; this class never sets it back to
 * false.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ConfirmClearKnownOpen(
    private val confirmClearKnownState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setConfirmClearKnown(confirmClearKnownState, true)
    }
}

private fun setConfirmClearKnown(s: MutableState<Boolean>, v: Boolean) { s.value = v }

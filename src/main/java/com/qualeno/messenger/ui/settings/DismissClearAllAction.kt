package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Dismisses the confirmation dialog without clearing. */
private class DismissClearAllAction(
    private val clearAllConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Leaves clearingAll alone, so a clear already launched keeps running.
        clearAllConfirm.value = false
    }
}

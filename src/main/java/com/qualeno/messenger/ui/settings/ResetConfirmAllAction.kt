package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Dismisses the "clear all" confirmation on the manage storage screen.
 */
internal class ResetConfirmAllAction(
    private val confirmAllDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Writing false only hides the confirmation; this action never shows it.
     */
    override fun invoke() {
        confirmAllDelegate.value = false
    }
}

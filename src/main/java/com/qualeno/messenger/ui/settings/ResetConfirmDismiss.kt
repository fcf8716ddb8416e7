/*
 * Private callback that writes false to resetConfirm through the file's local setter, dismissing
 * the reset confirmation.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class ResetConfirmDismiss(
    private val resetConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setResetConfirm(resetConfirm, false)
    }
}

private fun setResetConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/*
 * Sets the shared apply-confirmation state to false without running any apply action.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class CloseApplyConfirm(
    private val confirmApply: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmApply.value = false
    }
}

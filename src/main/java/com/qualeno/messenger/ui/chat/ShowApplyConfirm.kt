/*
 * Sets the shared apply-confirmation state to true, which requests the confirmation step.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class ShowApplyConfirm(
    private val confirmApply: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmApply.value = true
    }
}

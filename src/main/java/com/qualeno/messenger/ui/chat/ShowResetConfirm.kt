/*
 * Sets the shared reset-confirmation state to true, which requests the confirmation step.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class ShowResetConfirm(
    private val confirmReset: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmReset.value = true
    }
}

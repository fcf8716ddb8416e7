/*
 * Calls the apply-to-all callback first, then sets the shared apply-confirmation state back to
 * false.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class ApplyAllAndClose(
    private val onApplyToAll: () -> Unit,
    private val confirmApply: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onApplyToAll()
        confirmApply.value = false
    }
}

/*
 * Dismisses the username-change confirmation by clearing its shared visibility flag.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

private class CancelConfirmAction(
    private val confirmChange: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmChange.value = false
    }
}

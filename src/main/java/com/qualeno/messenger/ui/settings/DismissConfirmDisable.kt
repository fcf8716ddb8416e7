/*
 * Closes the disable-app-lock confirmation by clearing its shared flag, leaving busy and hint
 * state unchanged.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class DismissConfirmDisable(
    private val confirmDisableAppLock: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDisableAppLock.value = false
    }
}

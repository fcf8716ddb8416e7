/*
 * Sets the flag that asks the user to confirm logging out other sessions.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

private class LogoutOthersConfirmAction(private val logoutOthersConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        logoutOthersConfirm.value = true
    }
}

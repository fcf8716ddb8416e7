/*
 * Closes the log-out-other-sessions confirmation by setting its flag state to false.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class DismissLogoutOthersAction(
    private val logoutOthersConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        logoutOthersConfirm.setLogoutOthersConfirm(false)
    }
}

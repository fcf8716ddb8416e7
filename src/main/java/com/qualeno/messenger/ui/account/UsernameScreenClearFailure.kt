/*
 * Dismisses the failure banner by clearing both the error message and the profile-load failure
 * flag.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

private class UsernameScreenClearFailure(
    private val errorState: MutableState<String?>,
    private val meLoadFailedState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        errorState.value = null
        meLoadFailedState.value = false
    }
}

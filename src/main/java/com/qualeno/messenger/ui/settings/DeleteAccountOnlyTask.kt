/*
 * Suspend task that sends the account deletion request and writes the outcome into the shared
 * loading and error state.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

private class DeleteAccountOnlyTask(
        private val auth: AuthRepository,
        private val onLogout: () -> Unit,
        private val loading: MutableState<Boolean>,
        private val error: MutableState<String?>,
    ) : suspend () -> Unit {
        override suspend fun invoke() {
            runCatching { auth.deleteAccount() }
                .onSuccess {
                    loading.setAccountSettingsUi(false)
                    // Loading is cleared before onLogout runs, so the state is settled when the
                    // caller navigates away.
                    onLogout()
                }
                .onFailure {
                    // On failure the user stays put and sees a message built from the exception
                    // text.
                    loading.setAccountSettingsUi(false)
                    error.setAccountSettingsUi(friendlyDeleteAccountError(it.message))
                }
        }
    }

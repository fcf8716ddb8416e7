/*
 * Runs account deletion for the settings screen and defines the get and set helpers that the
 * settings handlers use on Compose state.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal class DeleteAccountTask(
    private val auth: AuthRepository,
    private val onLogout: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        runCatching { auth.deleteAccount() }
            .onSuccess {
                loading.setAccountSettingsUi(false)
                // Success closes the confirmation before calling onLogout, while failure leaves
                // the confirmation open next to the error.
                confirmDelete.setAccountSettingsUi(false)
                onLogout()
            }
            .onFailure {
                loading.setAccountSettingsUi(false)
                error.setAccountSettingsUi(friendlyDeleteAccountError(it.message))
            }
    }
}

/**
 * A plain write to value; Compose recomposes whatever reads this state after each change.
 */
internal fun <T> MutableState<T>.setAccountSettingsUi(value: T) { this.value = value }

internal fun <T> MutableState<T>.getAccountSettingsUi(): T = this.value

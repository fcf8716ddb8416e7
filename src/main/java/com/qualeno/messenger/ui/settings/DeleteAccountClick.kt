/*
 * Click handler for the final delete-account action. It either sends a PIN-protected account to
 * the PIN gate or starts deletion directly. Both paths first clear the typed confirmation text,
 * and the direct path hands the request to DeleteAccountTask on the given scope.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessengerUserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DeleteAccountClick(
    private val chat: ChatRepository?,
    private val scope: CoroutineScope,
    private val deleteTyped: MutableState<String>,
    private val user: MutableState<MessengerUserDto?>,
    private val confirmDelete: MutableState<Boolean>,
    private val deletePinGate: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val auth: AuthRepository,
    private val onLogout: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        deleteTyped.setAccountSettingsUi("")
        // Accounts with a PIN must pass the PIN gate before deletion
        if (user.getAccountSettingsUi()?.hasAccountPin == true && chat != null) {
            // The confirmation closes as the gate opens, so only one of them shows.
            confirmDelete.setAccountSettingsUi(false)
            deletePinGate.setAccountSettingsUi(true)
        } else {
            // Also reached when chat is null, even for an account with a PIN. Loading is set and
            // any old error cleared before launching, and the task resets loading itself when the
            // request ends.
            loading.setAccountSettingsUi(true)
            error.setAccountSettingsUi(null)
            scope.launch {
                DeleteAccountTask(auth, onLogout, loading, confirmDelete, error).invoke()
            }
        }
    }
}

package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal class LogoutTask(
    private val onLogout: () -> Unit,
    private val auth: AuthRepository,
    private val loading: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // A failed logout call is ignored; the user is signed out either way
        runCatching { auth.logout() }
        // Reached whether logout succeeded or failed, so loading is always reset before onLogout
        // runs.
        loading.setAccountSettingsUi(false)
        onLogout()
    }
}

package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

/**
 * Logs out, ignoring any failure, then clears the loading flag and leaves the screen.
 */
internal suspend fun logoutAndClose(
    onLogout: () -> Unit,
    auth: AuthRepository,
    loading: MutableState<Boolean>,
) {
    runCatching { auth.logout() }
    // Cleared before onLogout, which leaves the screen.
    loading.value = false
    onLogout()
}

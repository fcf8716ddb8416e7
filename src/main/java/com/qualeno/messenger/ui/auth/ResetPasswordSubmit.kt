/*
 * Resets the password for a fixed email, using the code and new password read from state when the
 * call starts. Loading ends in both outcomes, before onDone runs or the error text is set.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal suspend fun submitPasswordReset(
    repository: AuthRepository,
    email: String,
    codeState: MutableState<String>,
    passwordState: MutableState<String>,
    onDone: () -> Unit,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String>,
) {
    runCatching {
        repository.resetPassword(email, codeState.value, passwordState.value)
    }.onSuccess {
        loadingState.value = false
        onDone()
    }.onFailure { t ->
        loadingState.value = false
        errorState.value = t.message ?: "Reset failed"
    }
}

/*
 * Logs in with the email and password read from state when called. Loading is cleared first, then
 * onSignedIn gets the user or errorState gets the message.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.MessengerUserDto

internal suspend fun submitSignIn(
    repository: AuthRepository,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    onSignedIn: (MessengerUserDto) -> Unit,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String>,
) {
    // This only clears loadingState; it never sets it to true.
    runCatching {
        repository.login(emailState.value, passwordState.value)
    }.onSuccess { dto ->
        loadingState.value = false
        onSignedIn(dto)
    }.onFailure { t ->
        loadingState.value = false
        errorState.value = t.message ?: "Sign in failed"
    }
}

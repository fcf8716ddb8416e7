/*
 * Saves the password currently in passwordState through the repository. Loading is cleared before
 * onContinue receives the returned user, or before errorState gets the failure text.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.MessengerUserDto

internal suspend fun setPasswordAfterOtp(
    repository: AuthRepository,
    passwordState: MutableState<String>,
    onContinue: (MessengerUserDto) -> Unit,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String>,
) {
    // Any throwable from setPassword is caught here and not rethrown.
    runCatching {
        repository.setPassword(passwordState.value)
    }.onSuccess { dto ->
        loadingState.value = false
        onContinue(dto)
    }.onFailure { t ->
        loadingState.value = false
        errorState.value = t.message ?: "Could not save password"
    }
}

/*
 * Verifies the current code for an email and purpose through the repository. In both outcomes
 * loading is cleared, then onVerified gets the user or errorState gets a message.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.MessengerUserDto

internal suspend fun verifyOtpCode(
    repository: AuthRepository,
    email: String,
    purpose: String,
    codeState: MutableState<String>,
    onVerified: (MessengerUserDto) -> Unit,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    runCatching {
        repository.verifyOtp(email, codeState.value, purpose)
    }.onSuccess { dto ->
        loadingState.value = false
        onVerified(dto)
    }.onFailure { t ->
        loadingState.value = false
        // An exception with no message falls back to this fixed text.
        errorState.value = t.message ?: "Invalid code"
    }
}

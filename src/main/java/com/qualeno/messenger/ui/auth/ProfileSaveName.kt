/*
 * Sends the name in nameState to updateProfile. On success loading ends and onDone runs without
 * the result; on failure loading ends and errorState holds the message.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal suspend fun saveProfileName(
    repository: AuthRepository,
    nameState: MutableState<String>,
    onDone: () -> Unit,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String>,
) {
    runCatching {
        repository.updateProfile(nameState.value)
    }.onSuccess {
        loadingState.value = false
        onDone()
    }.onFailure { t ->
        loadingState.value = false
        errorState.value = t.message ?: "Could not save profile"
    }
}

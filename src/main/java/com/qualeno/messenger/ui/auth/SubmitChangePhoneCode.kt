/*
 * Confirms the pending phone with the entered code. On success it records the new and previous
 * numbers and the server's message and note, clears debugCode and moves to Done; on failure it
 * shows a friendly error. It clears loading in both cases, and success leaves error untouched.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal suspend fun submitChangePhoneCode(
    repository: AuthRepository,
    pendingPhone: MutableState<String>,
    code: MutableState<String>,
    loading: MutableState<Boolean>,
    updatedPhone: MutableState<String>,
    currentPhone: MutableState<String>,
    previousPhone: MutableState<String?>,
    successMessage: MutableState<String?>,
    successNote: MutableState<String?>,
    debugCode: MutableState<String?>,
    step: MutableState<ChangeNumberStep>,
    error: MutableState<String?>,
) {
    runCatching { repository.confirmChangePhone(pendingPhone.value, code.value) }
        .onSuccess { response ->
            loading.value = false
            // Prefer the server's view of the new number, falling back to what was submitted.
            updatedPhone.value = response.user.phone ?: response.phone ?: pendingPhone.value
            // This runs before currentPhone is overwritten on the next line, so the fallback is
            // still the old number.
            previousPhone.value = response.previousPhone ?: currentPhone.value
            currentPhone.value = updatedPhone.value
            successMessage.value = response.message
            successNote.value = response.note
            debugCode.value = null
            step.value = ChangeNumberStep.Done
        }
        .onFailure {
            loading.value = false
            error.value = friendlyChangeNumberError(it.message)
        }
}

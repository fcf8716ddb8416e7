/*
 * Removes the recovery email on the server and resets the form state to match. On success it
 * clears the remove-confirmation flag, the current and verified secondary data, the status and the
 * typed email, returns to step 0 and calls onDone. On failure it shows a friendlier error and
 * closes the confirmation without touching the other fields.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError

internal suspend fun removeSecondaryEmailAndReset(
    auth: AuthRepository,
    onDone: () -> Unit,
    confirmRemove: MutableState<Boolean>,
    info: MutableState<String?>,
    currentSecondary: MutableState<String?>,
    secondaryVerified: MutableState<Boolean>,
    secondaryStatus: MutableState<String?>,
    email: MutableState<String>,
    step: MutableIntState,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    runCatching { auth.removeSecondaryEmail() }
        .onSuccess {
            setConfirmRemove(confirmRemove, false)
            setInfo(info, "Recovery email removed")
            setCurrentSecondary(currentSecondary, null)
            setSecondaryVerified(secondaryVerified, false)
            setSecondaryStatus(secondaryStatus, null)
            setEmail(email, "")
            setStep(step, 0)
            onDone()
        }
        .onFailure {
            setError(error, friendlyRecoveryEmailError(ApiError.message(it)))
            setConfirmRemove(confirmRemove, false)
        }
    // Runs after both outcomes because runCatching holds the exception, so loading ends either
    // way.
    setLoading(loading, false)
}

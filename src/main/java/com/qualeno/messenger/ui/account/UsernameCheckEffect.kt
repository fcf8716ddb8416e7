/*
 * Runs a delayed username availability check and writes the result into the Compose state holders
 * the screen reads. On success it fills availability, the same-as-current flag, reason, suggestion
 * and rules hint. On failure it clears availability and sets a soft-fail reason.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

@Suppress("FunctionName")
private suspend fun usernameCheckEffect(
    auth: AuthRepository,
    cleaned: String,
    availableState: MutableState<Boolean?>,
    sameAsCurrentState: MutableState<Boolean>,
    reasonState: MutableState<String?>,
    suggestionState: MutableState<String?>,
    rulesHintState: MutableState<String?>,
    checkingState: MutableState<Boolean>,
) {
    // The 350 ms pause is a cancellation point, so a coroutine cancelled during it makes no
    // request.
    delay(350)
    // A failed check is shown as a soft-fail instead of propagating out of the coroutine.
    runCatching {
        auth.checkUsername(cleaned)
    }.onSuccess { r ->
        availableState.value = r.available
        // A null sameAsCurrent counts as false.
        sameAsCurrentState.value = r.sameAsCurrent == true
        reasonState.value = if (r.sameAsCurrent == true) {
            "This is your current @username"
        } else {
            r.reason
        }
        suggestionState.value = r.suggestion
        rulesHintState.value = r.rulesHint
    }.onFailure { e ->
        if (e is CancellationException) throw e
        availableState.value = null
        reasonState.value = "Soft-fail · couldn’t check availability (busy/error). Check connection and retry."
    }
    // Reached after success or an ordinary failure, but never after cancellation.
    checkingState.value = false
}

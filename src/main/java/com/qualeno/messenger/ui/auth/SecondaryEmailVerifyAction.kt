/*
 * Acts as the suspending body that SecondaryEmailVerifyClick launches to confirm the pending
 * address with the entered code. On success it records whether the address was added or changed,
 * stores the server's address and status with local fallbacks, moves to step 2 and clears the info
 * and debug hints. On failure it maps the API message to a user-facing error.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope

internal class SecondaryEmailVerifyAction(
    private val repository: AuthRepository,
    private val pendingEmail: MutableState<String>,
    private val code: MutableState<String>,
    private val secondaryVerified: MutableState<Boolean>,
    private val successAction: MutableState<String?>,
    private val currentSecondary: MutableState<String?>,
    private val secondaryStatus: MutableState<String?>,
    private val step: MutableIntState,
    private val info: MutableState<String?>,
    private val debugHint: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { repository.confirmSecondaryEmail(pendingEmail.value, code.value) }
            .onSuccess { res ->
                successAction.value =
                    if (secondaryVerified.value) "changed" else "added"
                // When the response leaves the address null, the submitted pendingEmail is stored
                // instead.
                currentSecondary.value = res.secondaryEmail ?: pendingEmail.value
                secondaryStatus.value = res.secondaryEmailStatus ?: "verified"
                // Set only after successAction has read the old value, so a first verification
                // yields "added" and a replacement yields "changed".
                secondaryVerified.value = true
                step.intValue = 2
                info.value = null
                debugHint.value = null
            }
            .onFailure { it: Throwable ->
                error.value = friendlyRecoveryEmailError(ApiError.message(it))
            }
        // Sits outside runCatching, so loading is cleared after both success and failure.
        loading.value = false
    }
}

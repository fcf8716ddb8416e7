/*
 * Handles the verify button click. Codes shorter than four characters get an inline error and send
 * no request. Otherwise the click sets loading and launches SecondaryEmailVerifyAction in the
 * given scope with the shared states. That action clears loading when the request ends, so the two
 * classes share the flag.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SecondaryEmailVerifyClick(
    private val codeBlank: Boolean,
    private val scope: CoroutineScope,
    private val code: MutableState<String>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val repository: AuthRepository,
    private val pendingEmail: MutableState<String>,
    private val secondaryVerified: MutableState<Boolean>,
    private val successAction: MutableState<String?>,
    private val currentSecondary: MutableState<String?>,
    private val secondaryStatus: MutableState<String?>,
    private val step: MutableIntState,
    private val info: MutableState<String?>,
    private val debugHint: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Length is the only check here: "123" stops at this point, while "1234" goes on to the
        // request.
        if (code.value.length < 4) {
            // codeBlank is fixed when this object is built and is not derived from code, so it
            // only chooses which message is shown.
            error.value =
                if (codeBlank) {
                    "Empty soft-fail — enter the verification code from your email."
                } else {
                    "Code looks too short. Soft-fail — check the email and try again."
                }
            return
        }
        loading.value = true
        // Clears any stale message, so the only error shown afterwards comes from this attempt.
        error.value = null
        scope.launch(
            block =
                SecondaryEmailVerifyAction(
                    repository = repository,
                    pendingEmail = pendingEmail,
                    code = code,
                    secondaryVerified = secondaryVerified,
                    successAction = successAction,
                    currentSecondary = currentSecondary,
                    secondaryStatus = secondaryStatus,
                    step = step,
                    info = info,
                    debugHint = debugHint,
                    error = error,
                    loading = loading,
                ),
        )
    }
}

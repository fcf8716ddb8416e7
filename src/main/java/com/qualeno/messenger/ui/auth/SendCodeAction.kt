/*
 * Validates a recovery address, then requests a verification code for it in a coroutine, writing
 * results into shared Compose state. The private overload only reads the typed email from state
 * and forwards it. Validation failures set error synchronously and send nothing. Otherwise loading
 * is raised before launch and cleared inside the coroutine once the result is applied.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun sendCode(
    scope: CoroutineScope,
    error: MutableState<String?>,
    email: MutableState<String>,
    primaryEmail: MutableState<String?>,
    secondaryVerified: MutableState<Boolean>,
    currentSecondary: MutableState<String?>,
    loading: MutableState<Boolean>,
    info: MutableState<String?>,
    auth: AuthRepository,
    pendingEmail: MutableState<String>,
    debugHint: MutableState<String?>,
    step: MutableIntState,
    resendCooldown: MutableIntState,
    code: MutableState<String>,
    ) {
    // isResend keeps its default of false, so the info text uses the first-send wording.
    sendCode(
        scope,
        error,
        primaryEmail,
        secondaryVerified,
        currentSecondary,
        loading,
        info,
        auth,
        pendingEmail,
        debugHint,
        step,
        resendCooldown,
        code,
        emailValue(email),
    )
}

/**
 * Checks the address, then asks the server to email a recovery code to it. On success the form
 * moves to the code step with the resend cooldown set; loading is cleared on both outcomes.
 */
internal fun sendCode(
    scope: CoroutineScope,
    error: MutableState<String?>,
    primaryEmail: MutableState<String?>,
    secondaryVerified: MutableState<Boolean>,
    currentSecondary: MutableState<String?>,
    loading: MutableState<Boolean>,
    info: MutableState<String?>,
    repository: AuthRepository,
    pendingEmail: MutableState<String>,
    debugHint: MutableState<String?>,
    step: MutableIntState,
    resendCooldown: MutableIntState,
    code: MutableState<String>,
    email: String,
    isResend: Boolean = false,
) {
    // Trims both ends, so an address that only had leading space removed while typing is checked
    // and sent without trailing spaces.
    val trimmed = email.trim()
    when {
        trimmed.isEmpty() ->
            error.value = "Empty soft-fail — enter a recovery email address (busy send is soft-fail too)."
        !trimmed.contains("@") || !trimmed.contains(".") || trimmed.length < 5 ->
            error.value = "Enter a valid recovery email address, then try again."
        primaryEmail.value?.isNotBlank() == true && trimmed.equals(primaryEmail.value, ignoreCase = true) ->
            error.value = "Choose a different address than your primary account email."
        // Only a verified current address is blocked; an unverified one may be sent a new code.
        secondaryVerified.value && !currentSecondary.value.isNullOrBlank() &&
            trimmed.equals(currentSecondary.value, ignoreCase = true) ->
            error.value = "That address is already your verified recovery email."
        else -> {
            // Raised before launch so the busy labels show at once; the error is cleared so no
            // stale message remains.
            loading.value = true
            error.value = null
            info.value = if (isResend) "Sending a new code…" else null
            scope.launch {
                runCatching { repository.requestSecondaryEmail(trimmed) }
                    .onSuccess { res ->
                        pendingEmail.value = res.email?.takeIf(String::isNotBlank) ?: trimmed
                        debugHint.value = res.debugCode
                        step.intValue = 1
                        info.value = if (isResend) {
                            "New code sent to ${pendingEmail.value}. Check inbox and spam."
                        } else {
                            res.message ?: "Code sent to ${pendingEmail.value}. Check inbox and spam."
                        }
                        // A server value is clamped into 15..120; null becomes 30.
                        resendCooldown.intValue = (res.cooldown ?: 30).coerceIn(15, 120)
                        code.value = ""
                    }.onFailure { e ->
                        error.value = friendlyRecoveryEmailError(ApiError.message(e))
                    }
                // Placed after runCatching so loading clears on success and on failure.
                loading.value = false
            }
        }
    }
}

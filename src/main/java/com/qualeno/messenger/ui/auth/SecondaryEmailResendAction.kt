/*
 * Packages the resend-code action as a no-argument callback. It holds the states that sendCode
 * reads and writes, including step, cooldown, code and hints, and calls sendCode with isResend set
 * to true.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope

private class SecondaryEmailResendAction(
    private val pendingEmail: MutableState<String>,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val primaryEmail: MutableState<String?>,
    private val secondaryVerified: MutableState<Boolean>,
    private val currentSecondary: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val repository: AuthRepository,
    private val debugHint: MutableState<String?>,
    private val step: MutableIntState,
    private val resendCooldown: MutableIntState,
    private val code: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The address is read from pendingEmail when the callback runs, not when the object is
        // built. A resend therefore targets the address that is pending at tap time, and the same
        // pendingEmail state is also passed through.
        sendCode(
            scope = scope,
            error = error,
            primaryEmail = primaryEmail,
            secondaryVerified = secondaryVerified,
            currentSecondary = currentSecondary,
            loading = loading,
            info = info,
            repository = repository,
            pendingEmail = pendingEmail,
            debugHint = debugHint,
            step = step,
            resendCooldown = resendCooldown,
            code = code,
            email = pendingEmail.value,
            isResend = true,
        )
    }
}

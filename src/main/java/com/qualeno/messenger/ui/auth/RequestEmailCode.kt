/*
 * Requests a login one-time code for the entered email and reports the result through the loading,
 * error and onCodeSent state.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal suspend fun requestEmailCode(
    auth: AuthRepository,
    email: MutableState<String>,
    onCodeSent: (String, String?) -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
) {
    // The repository gets the untrimmed email, while onCodeSent gets it trimmed plus displayCode,
    // or debugCode when that is null.
    runCatching { auth.requestOtp(emailCodeEmail(email), "login") }.fold(
        onSuccess = { resp ->
            setEmailCodeLoading(loading, false)
            onCodeSent(emailCodeEmail(email).trim(), resp.displayCode ?: resp.debugCode)
        },
        onFailure = { e ->
            setEmailCodeLoading(loading, false)
            setEmailCodeError(error, e.message ?: "OTP request failed")
        },
    )
}

/*
 * Starts a password reset for the entered email and reports the result through loading, error and
 * onCodeSent.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal suspend fun requestPasswordReset(
    auth: AuthRepository,
    email: MutableState<String>,
    onCodeSent: (String, String?) -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
) {
    // forgotPassword gets the untrimmed email; its returned message becomes onCodeSent's second
    // argument beside the trimmed email, and on failure the exception message or a fallback fills
    // error.
    runCatching { auth.forgotPassword(forgotPasswordEmail(email)) }.fold(
        onSuccess = { msg ->
            setForgotPasswordLoading(loading, false)
            onCodeSent(forgotPasswordEmail(email).trim(), msg)
        },
        onFailure = { e ->
            setForgotPasswordLoading(loading, false)
            setForgotPasswordError(error, e.message ?: "Request failed")
        },
    )
}

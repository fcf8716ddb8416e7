/*
 * Registers an account from the entered email, password and name plus the given phone number, then
 * either waits for an email code or signs in at once. Every branch clears the loading flag, and
 * failures put the exception message, or a fallback, into error.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.MessengerUserDto

internal suspend fun submitCreateAccount(
    auth: AuthRepository,
    phoneE164: String,
    email: MutableState<String>,
    pass: MutableState<String>,
    name: MutableState<String>,
    onCodeSent: (String, String?) -> Unit,
    onSignedIn: ((MessengerUserDto) -> Unit)?,
    onNeedsPhoneVerify: (() -> Unit)?,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
) {
    runCatching {
        auth.register(
            createAccountEmail(email).trim(),
            createAccountPassword(pass),
            phoneE164,
            createAccountName(name).trim(),
        )
    }.fold(
        onSuccess = { reg ->
            if (reg.channel != "skipped" && !reg.emailVerified) {
                // A code is needed only when the channel is not "skipped" and the email is
                // unverified; for example, channel "skipped" goes straight to login even if
                // emailVerified is false.
                setCreateAccountLoading(loading, false)
                onCodeSent(createAccountEmail(email).trim(), reg.displayCode)
            } else {
                // No email code needed: sign in right away with the new credentials.
                runCatching {
                    // After login, onSignedIn runs if present, else onNeedsPhoneVerify; with
                    // neither, onCodeSent gets the email and a null code. onNeedsPhoneVerify
                    // receives no user.
                    auth.login(createAccountEmail(email).trim(), createAccountPassword(pass))
                }.fold(
                    onSuccess = { user ->
                        setCreateAccountLoading(loading, false)
                        if (onSignedIn != null) onSignedIn(user)
                        else if (onNeedsPhoneVerify != null) onNeedsPhoneVerify()
                        else onCodeSent(createAccountEmail(email).trim(), null)
                    },
                    onFailure = { e ->
                        setCreateAccountLoading(loading, false)
                        setCreateAccountError(
                            error,
                            e.message ?: "Email verified \u2014 tap Sign in with this password",
                        )
                    },
                )
            }
        },
        onFailure = { e ->
            setCreateAccountLoading(loading, false)
            setCreateAccountError(error, e.message ?: "Registration failed")
        },
    )
}

/*
 * Thin getters and setters over Compose state holders that the auth screens remember. The callers
 * own the holders, and each function reads or writes one value, so a write recomposes any
 * composable reading that holder. Several pairs have the same body and differ only by name, one
 * per screen. The error holders of the email-code, forgot-password and create-account screens are
 * MutableState<String>, not String?, so they cannot hold null.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Reads and writes of the auth screens' remembered form state, one per field, as the action and
// label files of this package call them.

internal fun emailValue(email: MutableState<String>): String = email.value

internal fun setEmail(email: MutableState<String>, value: String) {
    email.value = value
}

internal fun errorValue(error: MutableState<String?>): String? = error.value

/**
 * Passing null clears the error; the value is stored as given, with no trimming or check.
 */
internal fun setError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun setInfo(info: MutableState<String?>, value: String?) {
    info.value = value
}

internal fun isLoading(loading: MutableState<Boolean>): Boolean = loading.value

internal fun setLoading(loading: MutableState<Boolean>, value: Boolean) {
    loading.value = value
}

/**
 * step and resendCooldown are MutableIntState, read and written through intValue.
 */
internal fun setStep(step: MutableIntState, value: Int) {
    step.intValue = value
}

internal fun setCode(code: MutableState<String>, value: String) {
    code.value = value
}

internal fun setPendingEmail(pendingEmail: MutableState<String?>, value: String?) {
    pendingEmail.value = value
}

internal fun setDebugHint(debugHint: MutableState<String?>, value: String?) {
    debugHint.value = value
}

internal fun resendCooldownValue(resendCooldown: MutableIntState): Int = resendCooldown.intValue

internal fun setConfirmRemove(confirmRemove: MutableState<Boolean>, value: Boolean) {
    confirmRemove.value = value
}

internal fun setCurrentSecondary(currentSecondary: MutableState<String?>, value: String?) {
    currentSecondary.value = value
}

/**
 * Reading through this during composition still subscribes the caller to the holder, just as a
 * direct .value read would.
 */
internal fun isSecondaryVerified(secondaryVerified: MutableState<Boolean>): Boolean = secondaryVerified.value

internal fun setSecondaryVerified(secondaryVerified: MutableState<Boolean>, value: Boolean) {
    secondaryVerified.value = value
}

internal fun setSecondaryStatus(secondaryStatus: MutableState<String?>, value: String?) {
    secondaryStatus.value = value
}

internal fun emailCodeEmail(email: MutableState<String>): String = email.value

internal fun setEmailCodeLoading(loading: MutableState<Boolean>, value: Boolean) {
    loading.value = value
}

/**
 * Unlike setError, this takes a non-null String, matching its holder's type.
 */
internal fun setEmailCodeError(error: MutableState<String>, value: String) {
    error.value = value
}

internal fun forgotPasswordEmail(email: MutableState<String>): String = email.value

internal fun setForgotPasswordLoading(loading: MutableState<Boolean>, value: Boolean) {
    loading.value = value
}

internal fun setForgotPasswordError(error: MutableState<String>, value: String) {
    error.value = value
}

internal fun createAccountEmail(email: MutableState<String>): String = email.value

internal fun createAccountPassword(pass: MutableState<String>): String = pass.value

internal fun createAccountName(name: MutableState<String>): String = name.value

internal fun setCreateAccountLoading(loading: MutableState<Boolean>, value: Boolean) {
    loading.value = value
}

internal fun setCreateAccountError(error: MutableState<String>, value: String) {
    error.value = value
}

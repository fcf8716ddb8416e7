package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.AuthRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Reads the email text and forwards it to the overload that takes the address as a trailing
 * String.
 */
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
    pendingEmail: MutableState<String?>,
    debugHint: MutableState<String?>,
    step: MutableIntState,
    resendCooldown: MutableIntState,
    code: MutableState<String>,
    ) {
    // Calling with this function's own argument order would recurse. Email moves to the last
    // position instead.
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

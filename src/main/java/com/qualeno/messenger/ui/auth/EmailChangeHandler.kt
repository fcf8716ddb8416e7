/*
 * Keeps typed email text with leading whitespace removed and clears any error shown.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState

private fun onEmailChange(
    email: MutableState<String>,
    error: MutableState<String?>,
    it: String,
    ) {
    setEmail(email, it.trimStart())
    setError(error, null)
}

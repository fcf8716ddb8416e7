/*
 * Keeps only digits, at most eight, so "a1b2" becomes "12", and clears any error.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState

fun codeInputHandler(code: MutableState<String>, error: MutableState<String?>): (String) -> Unit =
    { input ->
        code.value = input.filter(Char::isDigit).take(8)
        error.value = null
    }

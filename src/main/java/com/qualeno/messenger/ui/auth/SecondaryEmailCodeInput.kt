/*
 * Handles code field edits: it keeps only digits, caps them at eight characters and clears any
 * shown error, so "12-34 567890" becomes "12345678".
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState

private class SecondaryEmailCodeInput(
    private val code: MutableState<String>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        code.value =
            value.filter { it.isDigit() }.take(8)
        error.value = null
    }
}

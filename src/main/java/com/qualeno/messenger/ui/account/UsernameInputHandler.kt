/*
 * Cleans typed username input and clears any earlier error on each change.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

private class UsernameInputHandler(
    private val draft: MutableState<String>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Keeps only letters, digits and underscores, then caps the result at 30 characters: "ab-c
        // d_1" becomes "abcd_1".
        draft.value = it.filter { c -> c.isLetterOrDigit() || c == '_' }.take(30)
        error.value = null
    }
}

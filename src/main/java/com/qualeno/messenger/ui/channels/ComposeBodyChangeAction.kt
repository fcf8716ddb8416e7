/*
 * Text-change callback storing the edited compose body, capped at 4000 characters, and clearing
 * any earlier error.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class ComposeBodyChangeAction(
    private val composeBody: MutableState<String>,
    private val composeError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // A 4005-character paste keeps only its first 4000.
        composeBody.value = it.take(4000)
        composeError.value = null
    }
}

/*
 * Stores edited greeting text, keeping only its first 500 characters.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Лимит 500 символов. */
class GreetingMessageLimit(
    private val greetingMessage: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // A 520-character paste keeps its first 500 characters, and shorter text passes through
        // unchanged.
        greetingMessage.value = it.take(500)
    }
}

/*
 * Text-change handler that writes each edit directly into the shared groupPhones state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class SetGroupPhones(
    private val groupPhones: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        groupPhones.value = text
    }
}

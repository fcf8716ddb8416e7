/*
 * Callback that stores every edited text into the shared name state unchanged.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class NameChanged(private val name: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        name.value = text
    }
}

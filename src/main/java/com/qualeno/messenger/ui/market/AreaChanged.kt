/*
 * Callback that stores every edited text into the shared area state unchanged.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class AreaChanged(private val area: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        area.value = text
    }
}

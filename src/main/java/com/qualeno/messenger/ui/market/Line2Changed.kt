/*
 * Callback that stores every edited text into the shared line2 state unchanged.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class Line2Changed(private val line2: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        line2.value = text
    }
}

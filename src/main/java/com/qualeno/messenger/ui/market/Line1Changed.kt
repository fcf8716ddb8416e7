/*
 * Callback that overwrites the shared line1 state with each edited text, without checks.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class Line1Changed(
    private val line1: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        line1.value = text
    }
}

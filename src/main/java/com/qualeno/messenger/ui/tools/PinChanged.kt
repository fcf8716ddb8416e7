/*
 * Writes each new text of the PIN field straight into its state, unfiltered.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class PinChanged(
    private val pinState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) { pinState.value = it }
}

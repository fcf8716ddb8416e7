/*
 * Wraps an SFU state holder as a (String) -> Unit callback, so code that expects a plain function
 * can update the Compose state.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class SfuStateWriter(private val sfuStateDelegate: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(value: String) {
        writeSfuState(sfuStateDelegate, value)
    }
}

private fun writeSfuState(state: MutableState<String>, value: String) { state.value = value }

/*
 * Input handler for the new-PIN field that keeps digits only, at most 12, before storing.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class NewPinFilter(
    private val newPin: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        setNewPin(
            newPin,
            input.filter { c -> c.isDigit() }.take(12),
        )
    }
}

private fun setNewPin(s: MutableState<String>, v: String) { s.value = v }

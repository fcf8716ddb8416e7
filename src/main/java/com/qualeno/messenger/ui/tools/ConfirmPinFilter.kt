/*
 * Input handler for the confirm-PIN field that keeps digits only, at most 12, before storing.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class ConfirmPinFilter(
    private val newPin2: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        setNewPin2(
            newPin2,
            input.filter { c -> c.isDigit() }.take(12),
        )
    }
}

private fun setNewPin2(s: MutableState<String>, v: String) { s.value = v }

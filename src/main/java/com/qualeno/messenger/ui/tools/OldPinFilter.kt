/*
 * Input handler for the old-PIN field that keeps digits only, at most 12, before storing.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class OldPinFilter(
    private val oldPin: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        setOldPin(
            oldPin,
            input.filter { c -> c.isDigit() }.take(12),
        )
    }
}

private fun setOldPin(s: MutableState<String>, v: String) { s.value = v }

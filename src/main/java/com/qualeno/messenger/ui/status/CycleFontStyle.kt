/*
 * Click handler that moves the shared font-style index to the next of three values, unless the
 * shared busy flag is set.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class CycleFontStyle(
    private val busy: MutableState<Boolean>,
    private val fontStyle: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // While busy is true, the tap changes nothing; otherwise index 2 wraps to (2 + 1) % 3 = 0.
        if (!isBusy(busy)) {
            // Cycles through the three font styles.
            setFontStyle(fontStyle, (fontStyleValue(fontStyle) + 1) % 3)
        }
    }
}

private fun setFontStyle(fontStyle: MutableIntState, value: Int) { fontStyle.intValue = value }

private fun fontStyleValue(fontStyle: MutableIntState): Int = fontStyle.intValue

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

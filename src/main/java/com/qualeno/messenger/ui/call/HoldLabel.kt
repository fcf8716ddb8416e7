/*
 * Supplies the hold button's text, reading onHold on each composition so the label follows the
 * hold state.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class HoldLabel(
    private val onHold: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (onHold.value) "Resume" else "Hold")
    }
}

/*
 * Supplies the noise-reduction menu item's text, reading noiseSuppressionOn on each composition so
 * the On or Off suffix follows the toggle.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class NoiseSuppressionLabel(
    private val noiseSuppressionOn: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (noiseSuppressionOn.value) "Reduce noise · On" else "Reduce noise · Off")
    }
}

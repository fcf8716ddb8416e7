/*
 * Composable label whose caption follows a shared boolean state and switches between two fixed
 * texts.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

private class AnimatedPacksLabel(
    private val animatedOnly: MutableState<Boolean>,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // Reading the state during composition makes the label recompose whenever the flag flips.
        Text(
            text = if (animatedOnly.value) "Animated only" else "Animated packs",
        )
    }
}

/*
 * A composable lambda that renders a single letter as plain Text, for chip label slots.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class LetterChipLabel(
    private val letter: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(letter)
    }
}

package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class VibrateOptionLabel(
    private val opt: String,
    private val callVibrate: MutableState<String>,
):
    @Composable
    (RowScope) -> Unit {
    // The currently chosen vibrate mode gets a check mark in front of its name.
    @Composable
    override fun invoke(scope: RowScope) {
        // Plain string equality, so an option differing from the stored mode in case or spacing
        // shows no mark.
        Text(if (opt == callVibrateValue(callVibrate)) "✓ $opt" else opt)
    }
}

private fun callVibrateValue(s: MutableState<String>): String = s.value

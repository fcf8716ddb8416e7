package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RingtoneOptionLabel(
    private val opt: String,
    private val ringtone: MutableState<String>,
):
    @Composable
    (RowScope) -> Unit {
    // The currently chosen ringtone gets a check mark in front of its name.
    @Composable
    override fun invoke(scope: RowScope) {
        // Exact string match only, so an option differing from the stored ringtone in case or
        // spacing gets no mark.
        Text(if (opt == ringtoneValue(ringtone)) "✓ $opt" else opt)
    }
}

private fun ringtoneValue(s: MutableState<String>): String = s.value

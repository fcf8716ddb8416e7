package com.qualeno.messenger.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Shows the label name length out of the 40 character limit. */
internal class NameLengthCounter(private val newName: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Uses the same 40 limit as NewNameChange and counts UTF-16 chars like take(), so the
        // count never exceeds 40.
        Text("${newName.value.length}/40")
    }
}

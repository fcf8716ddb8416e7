/*
 * Renders the compose body's current length over a fixed 4000 limit, updating whenever that state
 * changes.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class CharacterCounterText(private val composeBody: MutableState<String>) {
    @Composable
    operator fun invoke() {
        Text("${composeBody.value.length}/4000")
    }
}

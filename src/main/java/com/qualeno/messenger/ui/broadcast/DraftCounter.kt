/*
 * Shows how many characters the draft has against its limit.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DraftCounter(
        private val draft: MutableState<String>,
) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
                // Uses the same 4000 limit that DraftInput enforces.
                Text("${draft.value.length}/4000")
        }
}

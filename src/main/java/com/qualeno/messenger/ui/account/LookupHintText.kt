/*
 * Composes a hint under the lookup field, chosen from the current lookup text.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class LookupHintText(
    private val lookup: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // "@ " shows the empty hint, but " @" does not, as the @ is stripped before trimming.
        Text(if (lookup.readLookup().removePrefix("@").trim().isEmpty()) "Empty soft-fail — enter an @username to look up" else "At least 3 characters")
    }
}

private fun MutableState<String>.readLookup(): String = this.value

/*
 * Supplies row content for a retry button whose text follows the last failure kind stored in a
 * Compose state.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RetryLabel2(
    private val lastFailKind: MutableState<String?>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope): Unit {
        // Resolves to this file's private readLastFailKind; the read inside composition makes the
        // label track later kind changes.
        val kind: String? = readLastFailKind(lastFailKind = lastFailKind)
        return run {
            // For example, "promote" yields "Retry promote", while a cleared null kind yields
            // "Retry".
            Text(
                text =
                    when (kind) {
                        "promote" -> "Retry promote"
                        "demote" -> "Retry remove"
                        else -> "Retry"
                    },
            )
        }
    }
}

private fun readLastFailKind(lastFailKind: MutableState<String?>): String? = lastFailKind.value

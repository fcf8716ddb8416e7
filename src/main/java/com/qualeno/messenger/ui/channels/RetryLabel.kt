/*
 * Renders a retry button's text, choosing the wording from the last recorded failure kind held in
 * a Compose state.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RetryLabel(
    private val lastFailKind: MutableState<String?>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope): Unit {
        // Reading the state inside the composable subscribes to it, so the label recomposes
        // whenever the kind changes.
        val kind: String? = readLastFailKind(lastFailKind = lastFailKind)
        return run {
            // "demote" shows "Retry remove"; null, as after a dismissal, or any unknown kind falls
            // back to plain "Retry".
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

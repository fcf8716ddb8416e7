/*
 * Composable label for a retry button whose text comes from retryLabel, which receives the shared
 * last-failure-kind state.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

internal class RetryLabel(
    private val lastFailKind: MutableState<String?>,
) : @androidx.compose.runtime.Composable (RowScope) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(rowScope: RowScope) {
        // The state object is passed, not its value, so any read inside retryLabel happens during
        // this composition.
        Text(
            text = retryLabel(lastFailKind),
        )
    }
}

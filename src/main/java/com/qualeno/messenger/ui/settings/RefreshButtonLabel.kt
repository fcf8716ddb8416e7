/*
 * Shows the refresh button's text, an ellipsis while loading is true and "Refresh" otherwise,
 * recomposing whenever the shared loading state changes.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RefreshButtonLabel(
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        textButton: RowScope,
    ) {
        run {
            Text(
                text = if (isLoading(loading)) "…" else "Refresh"
            )
        }
    }
}

private fun isLoading(s: MutableState<Boolean>): Boolean = s.value

/*
 * Refresh button label that is just an ellipsis while the shared loading flag is true; it must be
 * called inside row content.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RefreshButtonLabel(
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (loading.value) "…" else "Refresh")
    }
}

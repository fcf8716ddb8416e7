/*
 * Renders the refresh button text from the shared loading flag. It shows "Refreshing…" while the
 * flag is true and "Refresh" otherwise; the RowScope argument goes unused.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

private class RefreshLabel(
    private val loadingState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        val isLoading by loadingState
        Text(if (isLoading) "Refreshing…" else "Refresh")
    }
}

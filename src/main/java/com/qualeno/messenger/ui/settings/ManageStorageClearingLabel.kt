/*
 * Renders the clear-all button text from the shared busy flag. It shows "Clearing…" while the flag
 * is true and "Clear all cache" otherwise; the RowScope argument is unused.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

private class ManageStorageClearingLabel(
    private val busyState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        val isBusy by busyState
        Text(if (isBusy) "Clearing…" else "Clear all cache")
    }
}

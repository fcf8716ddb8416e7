/*
 * Renders a button label reading "Clear" followed by the byte count as formatted by
 * MediaStorageManager.formatBytes; the RowScope argument goes unused.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.MediaStorageManager

private class ClearBytesLabel(
    private val bytes: Long,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text("Clear ${MediaStorageManager.formatBytes(bytes)}")
    }
}

/*
 * Adds two actions to a row: a settings icon that opens status privacy by setting a flag, and an
 * Expand button that defers to the caller.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.UpdatesTabTrailingActions(
    onOpenFullStatus: () -> Unit,
    privacyOpen: MutableState<Boolean>,
) {
    // Only sets the flag to true; closing is left to whoever reads privacyOpen.
    IconButton(onClick = { privacyOpen.value = true }) {
        Icon(Icons.Filled.Settings, contentDescription = "Status privacy")
    }
    TextButton(onClick = onOpenFullStatus) {
        Text("Expand")
    }
}

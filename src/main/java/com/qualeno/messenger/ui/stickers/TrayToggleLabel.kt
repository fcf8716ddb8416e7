/*
 * Composable row label showing "Disable" when the tray is enabled, otherwise "Enable".
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TrayToggleLabel(trayEnabled: Boolean) {
    Text(if (trayEnabled) "Disable" else "Enable")
}

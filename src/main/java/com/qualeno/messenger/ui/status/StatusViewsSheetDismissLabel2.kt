/*
 * Renders the fixed text "Dismiss"; being private, only RowScope content in this file can call it.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.StatusViewsSheetDismissLabel() { Text("Dismiss") }

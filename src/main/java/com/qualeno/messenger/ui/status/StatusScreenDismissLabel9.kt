/*
 * Emits "Dismiss" as a Text; the RowScope receiver limits calls to row content in this file.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.StatusScreenDismissLabel() { Text("Dismiss") }

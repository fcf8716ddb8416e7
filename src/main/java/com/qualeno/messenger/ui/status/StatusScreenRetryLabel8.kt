/*
 * Shows a plain "Retry" Text, usable only from RowScope content in this file.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.StatusScreenRetryLabel() { Text("Retry") }

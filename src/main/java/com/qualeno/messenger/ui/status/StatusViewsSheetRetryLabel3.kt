/*
 * Shows a plain "Retry" Text, callable only from RowScope content inside this same file.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.StatusViewsSheetRetryLabel() { Text("Retry") }

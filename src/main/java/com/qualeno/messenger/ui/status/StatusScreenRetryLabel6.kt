/*
 * Renders the fixed text "Retry"; private visibility keeps it callable only within this file.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.StatusScreenRetryLabel() { Text("Retry") }

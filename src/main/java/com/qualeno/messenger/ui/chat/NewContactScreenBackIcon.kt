/*
 * Top-bar navigation icon that emits a single back-arrow icon button.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NewContactScreenBackIcon(
  private val onBack: () -> kotlin.Unit,
) : @Composable () -> kotlin.Unit {
  @Composable
  override fun invoke() {
    // onBack is handed over unchanged, so a tap runs exactly the caller's callback and nothing
    // else.
    IconButton(
      onClick = onBack,
      content = { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.ArrowBack, contentDescription = "Back") },
    )
  }
}

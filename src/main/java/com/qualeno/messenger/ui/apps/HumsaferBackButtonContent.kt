/*
 * Renders a back button as a composable lambda; tapping it calls the supplied onBack callback.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class HumsaferBackButtonContent(
  private val onBack: () -> Unit,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    IconButton(onClick = onBack) {
      Text("←")
    }
  }
}

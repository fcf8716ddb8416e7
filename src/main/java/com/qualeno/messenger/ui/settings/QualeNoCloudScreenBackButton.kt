/*
 * Shows a back-arrow icon button that calls the captured onBack lambda when tapped, usable
 * anywhere a composable slot is expected.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class QualeNoCloudScreenBackButton(
  private val onBack: () -> Unit,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    IconButton(onClick = onBack) {
      Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
      )
    }
  }
}

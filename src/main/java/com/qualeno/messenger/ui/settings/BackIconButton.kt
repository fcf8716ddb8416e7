/*
 * Renders an icon button showing the back arrow, with the content description "Back", that calls
 * onBack on every click.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun BackIconButton(
    onBack: () -> Unit,
) {
  IconButton(
      onClick = onBack,
      content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") },
  )
}

/*
 * Top-bar action slot drawn inside a RowScope that emits a single QR icon button. A tap passes
 * true with showInviteQrState to setShowInviteQr. Nothing here ever passes false.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NewContactScreenActions(
  private val showInviteQrState: MutableState<Boolean>,
) : @Composable
    (RowScope) -> kotlin.Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    IconButton(
      onClick = { setShowInviteQr(showInviteQrState, true) },
      content = { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.QrCode, contentDescription = "Show my invite QR") },
    )
  }
}

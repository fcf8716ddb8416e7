package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * A RowScope action that sets the invite-QR flag to true on each click. It never clears the flag.
 */
internal class NewContactScreenActions(
  private val showInviteQrState: MutableState<Boolean>,
) : @Composable
    RowScope.() -> kotlin.Unit {
  @Composable
  override fun RowScope.invoke() {
    IconButton(
      onClick = { setShowInviteQr(showInviteQrState, true) },
      content = com.qualeno.messenger.ui.chat.ComposableSingletons.SelectContactScreensKt.lambda_15,
    )
  }
}

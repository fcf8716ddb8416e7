package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Label of the message button, showing progress while the chat is being opened.
 */
internal class QrContactCardMessageScannedLabel(
  private val scanBusy: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(rowScope: RowScope) {
    // Reads the same busy flag the message action raises, so the label tracks the open request.
    Text(text = if (getScanBusy(scanBusy)) "Opening chat…" else "Message")
  }
}

private fun getScanBusy(scanBusy: MutableState<Boolean>): Boolean = scanBusy.value

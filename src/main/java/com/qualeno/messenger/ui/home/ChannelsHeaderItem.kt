/*
 * Supplies a lazy-list item that heads the channels section. A spacer and a divider separate it
 * from the item above, then a full-width row places the bold section title at the start and a
 * Manage button at the end, which runs the callback passed in.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class ChannelsHeaderItem(
  private val onOpenChannels: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(
    itemScope: LazyItemScope,
  ) {
    // The spacer and divider are emitted above the row, so the gap and rule belong to this header
    // rather than to the preceding list item.
    Spacer(Modifier.height(12.dp))
    HorizontalDivider()
    // SpaceBetween pushes the title and the button to opposite edges, and vertical centering lines
    // them up within the row's height.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(
        "Channels",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(vertical = 8.dp),
      )
      TextButton(onClick = onOpenChannels) { Text("Manage") }
    }
  }
}

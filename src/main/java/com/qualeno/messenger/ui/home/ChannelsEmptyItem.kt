/*
 * Supplies a lazy-list item that shows a short hint about channels, followed by a pair of
 * secondary action buttons. The hint text depends on whether a channel repository was provided.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.ui.common.SecondaryCtaPair

class ChannelsEmptyItem(
  private val channels: ChannelRepository?,
  private val onOpenChannels: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(
    itemScope: LazyItemScope,
  ) {
    // A null repository selects the unavailable message. Any non-null repository gets the follow
    // hint, even one holding no channels.
    Text(
      if (channels == null) "Channels unavailable." else "Follow channels to see updates here. Tap Browse channels above.",
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
      style = MaterialTheme.typography.bodySmall,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Both the browse and create actions invoke onOpenChannels, so a tap on either button leads to
    // the same place.
    SecondaryCtaPair("Browse channels", onOpenChannels, "Create channel", onOpenChannels, Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
  }
}

/*
 * Wraps the FindChannelsRow composable as a lazy-list item, passing the channels callback through
 * unchanged.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.qualeno.messenger.ui.channels.FindChannelsRow

class FindChannelsItem(
  private val onOpenChannels: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(
    itemScope: LazyItemScope,
  ) {
    FindChannelsRow(onOpenChannels = onOpenChannels)
  }
}

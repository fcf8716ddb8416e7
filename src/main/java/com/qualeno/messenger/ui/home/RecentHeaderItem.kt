/*
 * Supplies the status section header item, whose title depends on whether the recent feed has
 * entries.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.StatusFeedGroupDto

class RecentHeaderItem(
  private val recentFeed: List<StatusFeedGroupDto>,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(
    itemScope: LazyItemScope,
  ) {
    // A one-entry feed shows Recent updates, and an empty list shows Status.
    SectionHeader(if (recentFeed.isNotEmpty()) "Recent updates" else "Status")
  }
}

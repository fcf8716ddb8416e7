/*
 * Shows each stored query as a horizontally scrolling chip. Tapping a chip writes that query into
 * the shared searchQ state, so anything reading searchQ, such as the search field, shows it.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Recent search query chips. */
@Composable
internal fun MarketRecentQueriesRow(
    recentSearches: MutableState<List<String>>,
    searchQ: MutableState<String>,
) {
  LazyRow(
      horizontalArrangement = Arrangement.spacedBy(6.dp),
      modifier = Modifier.padding(top = 8.dp),
  ) {
    // Each query string is its own item key, so recentSearches must not hold the same string
    // twice. Chips are never shown as selected because they only fill in the query.
    items(recentSearches.value, key = { it }) { q ->
      FilterChip(
          selected = false,
          onClick = { searchQ.value = q },
          label = { Text(q, fontSize = 11.sp, maxLines = 1) },
      )
    }
  }
}

/*
 * Builds the lazy-list item shown when a search has no matches, repeating the trimmed query inside
 * typographic quotes.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun NoMatchesItem(search: MutableState<String>): @Composable LazyItemScope.() -> Unit {
  // The search state is read inside the lambda, so each composition shows the query as it is then,
  // not when the item was built.
  return {
    // Trimming drops surrounding spaces, so a query of "  cat " is shown as “cat”.
    Text(
      "No matches for \u201c" + search.value.trim() + "\u201d",
      Modifier.padding(horizontal = 0.dp, vertical = 24.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}

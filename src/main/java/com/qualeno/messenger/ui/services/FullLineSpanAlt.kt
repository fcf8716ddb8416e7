/*
 * Span function that makes a grid item fill its whole row; in a four-column grid it spans 4.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

object FullLineSpanAlt : (LazyGridItemSpanScope) -> GridItemSpan {
  override fun invoke(it: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(it.maxLineSpan)
}

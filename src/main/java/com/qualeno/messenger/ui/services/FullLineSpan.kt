/*
 * Span function that makes a grid item fill its whole row; with three columns, maxLineSpan is 3.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

object FullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
  override fun invoke(it: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(it.maxLineSpan)
}

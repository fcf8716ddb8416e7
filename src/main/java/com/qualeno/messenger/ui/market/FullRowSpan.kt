/*
 * Makes a lazy grid item span two columns, which fills the whole row in a two-column grid.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private object FullRowSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
  override fun invoke(spanScope: LazyGridItemSpanScope): GridItemSpan {
      return GridItemSpan(2);
  }
}

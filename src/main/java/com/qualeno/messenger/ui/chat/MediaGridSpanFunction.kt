/*
 * Tells the lazy gallery grid how many cells each item takes: a header takes three and a media
 * item takes one.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Tarih başlıkları tüm satırı, medya öğeleri tek hücreyi kaplar. */
internal object MediaGridSpanFunction : (LazyGridItemSpanScope, GalleryGridItem) -> GridItemSpan {
    /**
     * The when is used as an expression, so adding a GalleryGridItem subtype fails to compile
     * until it gets a span here.
     */
    override fun invoke(span: LazyGridItemSpanScope, item: GalleryGridItem): GridItemSpan =
        GridItemSpan(
            when (item) {
                is GalleryGridItem.Header -> 3
                is GalleryGridItem.Media -> 1
            },
        )
}

/*
 * Fills a lazy row with one chip per recently viewed entry. Keys come from RecentViewedKey and
 * content types from NullContentType. Both are looked up by index against the same list snapshot.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class RecentViewedItems(

    private val recentViewed: MutableState<List<Triple<String, String, String>>>,

    private val onOpenListing: (String) -> Unit,

) : (LazyListScope) -> Unit {

    override fun invoke(lazyRow: LazyListScope) {

        // The state is read once here, so count, keys, content types and chips all index into one
        // consistent list.
        val items = readRecentViewed(recentViewed)

        val key = RecentViewedKey

        val contentType = NullContentType

        lazyRow.items(

            count = items.size,

            key = if (key != null) ItemKeyAt(key, items) else null,

            contentType = ItemContentTypeAt(contentType, items),

            itemContent = { index -> RecentViewedChipItem(items, onOpenListing).invoke(this, index) },

        )

    }

}

private fun readRecentViewed(recentViewed: MutableState<List<Triple<String, String, String>>>): List<Triple<String, String, String>> = recentViewed.value

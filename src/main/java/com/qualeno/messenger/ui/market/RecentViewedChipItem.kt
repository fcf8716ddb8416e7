/*
 * Renders one recently viewed entry as a chip. The second and third values of the triple are
 * passed to MhbRecentViewedChip, and a tap hands the first value to onOpenListing.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class RecentViewedChipItem(

    private val items: List<Triple<String, String, String>>,

    private val onOpenListing: (String) -> Unit,

) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope, index: Int) {

        // The index must be within items, or the list lookup throws.
        val item = items[index]

        MhbRecentViewedChip(item.second, item.third) { onOpenListing(item.first) }

    }

}

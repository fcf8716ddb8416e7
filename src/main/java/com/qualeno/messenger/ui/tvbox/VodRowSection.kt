/*
 * Shows the saved VOD items as a horizontal lazy row of 96dp poster cards spaced 8dp apart.
 * Picking a card passes that item to onOpenVod.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("FunctionNaming")
internal class VodRowSection(
    private val myList: List<TvVodItem>,
    private val onOpenVod: (TvVodItem) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each card's state tied to its item when the list changes; two
            // items with the same id make the lazy row throw.
            items(myList, key = { it.id }) { vod ->
                TvPosterCard(
                    vod.title,
                    vod.badge,
                    vod.color,
                    false,
                    { onOpenVod(vod) },
                    Modifier.width(96.dp),
                )
            }
        }
    }

}

/*
 * Draws one channel's poster card for a lazy-list index at a fixed 96 dp width. The card is marked
 * current when its code equals the selected code, so a null selected code marks no card.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class ChannelRowItemContent(
    private val items: List<TvChannel>,
    private val currentCode: String?,
    private val onChannel: (TvChannel) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        run {
            // The index comes from the lazy list and stays below the row's size, which keeps this
            // lookup in range.
            val ch = items[index]
            val name = ch.name
            val badge = ch.badge
            val color = ch.color
            val isCurrent = ch.code == currentCode
            val onChannelClick = onChannel
            // Keyed on handler and channel, so the card gets the same click object across
            // recompositions until one of them changes.
            val rememberedValue = remember(onChannelClick, ch) { ChannelSelectAction(onChannelClick, ch) }
            TvPosterCard(
                name,
                badge,
                color,
                isCurrent,
                rememberedValue,
                Modifier.width(Dp(value = 96.0f)),
            )
        }
    }
}

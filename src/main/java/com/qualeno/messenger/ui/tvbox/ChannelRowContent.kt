/*
 * Fills a lazy row with one poster card per channel, keyed by channel code, all sharing a null
 * content type; each index is drawn by a new ChannelRowItemContent holding the selected code and
 * click handler.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.lazy.LazyListScope
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class ChannelRowContent(
    private val row: List<TvChannel>,
    private val currentCode: String?,
    private val onChannel: (TvChannel) -> Unit,
) : Lambda<Unit>(1), Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        val row = row
        val count = row.size
        val selectedCode = currentCode
        val onChannelClick = onChannel
        // Keys come from channel codes, so two channels with the same code make the lazy list
        // throw.
        scope.items(
            count,
            ChannelRowKeyAt(TvChannelCode, row),
            ChannelRowContentTypeAt(ChannelRowNullKey, row),
            { index -> ChannelRowItemContent(row, selectedCode, onChannelClick).invoke(this, index) }
        )
    }
}

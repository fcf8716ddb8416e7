/*
 * Fills a lazy list with one row per moderator, building key lookups, content-type lookups and row
 * content over a single snapshot of the moderators list.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ChannelMemberDto

/** Fills the moderators `LazyColumn` with one row per moderator. */
internal class ModeratorsListContent(
    private val moderators: MutableState<List<ChannelMemberDto>>,
    private val busyUserId: MutableState<Long?>,
    private val busyAction: MutableState<String>,
    private val removeTarget: MutableState<ChannelMemberDto?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Reading the state once keeps count, keys and rows on the same list, so indexes stay
        // within its size.
        val list = moderators.value
        lazyColumn.items(
            list.size,
            ModeratorKeyLookup(ModeratorIdKey, list),
            ModeratorContentTypeLookup(ModeratorNullContentType, list),
            { index -> ModeratorItemContent(list, busyUserId, busyAction, removeTarget)(this, index) },
        )
    }
}

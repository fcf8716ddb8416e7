/*
 * Supplies the lazy list content. It reads the current subscribers list and emits one row per
 * member. For each row it works out a busy flag and a removable flag, and points removeTarget at
 * the member whose remove action fires.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

/**
 * The subscribers list body: one [SubscriberRow] per subscriber.
 */
internal class SubscriberListContent(
    private val subscribers: MutableState<List<com.qualeno.messenger.data.api.ChannelMemberDto>>,
    private val busyUserId: MutableState<Long?>,
    private val canManage: Boolean,
    private val isOwner: Boolean,
    private val removeTarget: MutableState<com.qualeno.messenger.data.api.ChannelMemberDto?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val list = subscribers.value
        scope.items(
            list,
            key = { it.userId ?: it.hashCode() },
        ) { dto ->
            SubscriberRow(
                subscriber = dto,
                isBusy = busyUserId.value == dto.userId,
                canRemove = canRemove(canManage, isOwner, dto),
                onRemove = { removeTarget.value = dto },
            )
        }
    }
}

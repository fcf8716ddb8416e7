/*
 * Adapts a per-member key function into an index-based lookup over a fixed member list.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelMemberDto

class ModeratorKeyLookup(
    private val key: (ChannelMemberDto) -> Any,
    private val items: List<ChannelMemberDto>,
) : Function1<Int, Any> {
    override fun invoke(i: Int) = key(items[i])
}

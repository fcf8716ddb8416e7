package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelMemberDto

/** Maps a list index to the content type of the item at that index. */
class ModeratorContentTypeLookup(
    private val contentType: (ChannelMemberDto) -> Any?,
    private val items: List<ChannelMemberDto>,
) : Function1<Int, Any?> {
    /**
     * items must be the list whose size set the item count, or indexing throws.
     */
    override fun invoke(i: Int) = contentType(items[i])
}

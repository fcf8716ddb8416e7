/*
 * Wraps another comparator and breaks its ties by putting channels with more followers first.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

class ThenByFollowersDescendingComparator<T>(
    private val previous: Comparator<ChannelDto>,
) : Comparator<ChannelDto> {
    override fun compare(a: ChannelDto, b: ChannelDto): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) {
            return primary
        }
        // Arguments are swapped for descending order, and a null count is treated as 0, so 10
        // followers beats null.
        return compareValues(b.followersCount ?: 0, a.followersCount ?: 0)
    }
}

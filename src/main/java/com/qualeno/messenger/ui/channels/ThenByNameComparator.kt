/*
 * Wraps another comparator and breaks its ties by name, ascending, with a null name treated as
 * empty.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

class ThenByNameComparator<T>(
    private val previous: Comparator<ChannelDto>,
) : Comparator<ChannelDto> {
    override fun compare(a: ChannelDto, b: ChannelDto): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) {
            return primary
        }
        // Reached only on a tie, so this name order never overrides the earlier ordering.
        return compareValues(a.name.orEmpty(), b.name.orEmpty())
    }
}

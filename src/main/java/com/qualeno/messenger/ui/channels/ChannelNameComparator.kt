/*
 * Orders channels by name in character-code order; a null name counts as empty and sorts first.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

class ChannelNameComparator<T> : Comparator<ChannelDto> {
    override fun compare(a: ChannelDto, b: ChannelDto): Int {
        return compareValues(a.name.orEmpty(), b.name.orEmpty())
    }
}

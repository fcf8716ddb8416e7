/*
 * Sorts channels by name using plain string comparison, placing null-named channels first as
 * empty.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

class ChannelNameComparatorB<T> : Comparator<ChannelDto> {
    override fun compare(a: ChannelDto, b: ChannelDto): Int {
        return compareValues(a.name.orEmpty(), b.name.orEmpty())
    }
}

package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

/**
 * Puts verified channels first; null counts as unverified, and swapping arguments works because
 * false sorts before true.
 */
class VerifiedFirstComparator<T> : Comparator<ChannelDto> {
    override fun compare(a: ChannelDto, b: ChannelDto): Int {
        return compareValues(b.isVerified == true, a.isVerified == true)
    }
}

/*
 * Orders members by the given comparator, then by name lowercased with Locale.ROOT. A null name
 * compares as empty, so a null name sorts before "bob".
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelMemberDto

import java.util.Comparator
import java.util.Locale

private class NameThenComparator(
    private val thisBy: Comparator<ChannelMemberDto>,
) : Comparator<ChannelMemberDto> {
    override fun compare(left: ChannelMemberDto, right: ChannelMemberDto): Int {
        val cmp = thisBy.compare(left, right)
        if (cmp != 0) return cmp
        return compareValues(
            (left.name ?: "").lowercase(Locale.ROOT),
            (right.name ?: "").lowercase(Locale.ROOT),
        )
    }
}

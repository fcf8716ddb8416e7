/*
 * Orders members by the given comparator first and uses moderator status only to break a tie. A
 * null isModerator counts as not a moderator.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelMemberDto

import java.util.Comparator

private class ModeratorDescendingComparator(
    private val thisByDescending: Comparator<ChannelMemberDto>,
) : Comparator<ChannelMemberDto> {
    override fun compare(left: ChannelMemberDto, right: ChannelMemberDto): Int {
        val cmp = thisByDescending.compare(left, right)
        if (cmp != 0) return cmp
        // On a tie, moderators come before non-moderators.
        return compareValues(right.isModerator == true, left.isModerator == true)
    }
}

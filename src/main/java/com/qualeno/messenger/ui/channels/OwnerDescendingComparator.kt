/*
 * Puts owners before everyone else: an owner on the left gives compareValues(false, true), which
 * is negative. A null isOwner counts as non-owner.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelMemberDto

import java.util.Comparator

private class OwnerDescendingComparator : Comparator<ChannelMemberDto> {
    override fun compare(left: ChannelMemberDto, right: ChannelMemberDto): Int =
        compareValues(right.isOwner == true, left.isOwner == true)
}

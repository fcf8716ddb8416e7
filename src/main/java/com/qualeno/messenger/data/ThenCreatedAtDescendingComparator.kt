/*
 * Wraps another message comparator and breaks its ties by comparing createdAt as strings, greatest
 * first; a missing timestamp becomes empty text and sorts last.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.MessageDto

class ThenCreatedAtDescendingComparator(
    private val thenByDescending: Comparator<MessageDto>,
) : Comparator<MessageDto> {
    override fun compare(a: MessageDto, b: MessageDto): Int {
        val byId = thenByDescending.compare(a, b)
        if (byId != 0) return byId
        val ta = a.createdAt.orEmpty()
        val tb = b.createdAt.orEmpty()
        return compareValues(tb, ta)
    }
}

/*
 * Orders messages by id, highest first; messages without an id sort last.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.MessageDto

class MessageIdDescendingComparator : Comparator<MessageDto> {
    override fun compare(a: MessageDto, b: MessageDto): Int {
        val ida = a.id ?: Long.MIN_VALUE
        val idb = b.id ?: Long.MIN_VALUE
        return compareValues(idb, ida)
    }
}

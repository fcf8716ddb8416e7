package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.FriendshipDto
import kotlin.comparisons.compareValues

// Breaks ties of the wrapped comparator by peer name, ignoring case; a missing peer or name sorts as "".
internal class FriendshipNameComparator<T>(private val thenBy: Comparator<T>) : Comparator<T> {
    /**
     * Elements must be FriendshipDto; the casts run only on a tie, so other types throw then.
     */
    override fun compare(a: T, b: T): Int = thenBy.compare(a, b).let { if (it != 0) it else compareValues((a as FriendshipDto).peer?.name?.lowercase() ?: "", (b as FriendshipDto).peer?.name?.lowercase() ?: "") }
}

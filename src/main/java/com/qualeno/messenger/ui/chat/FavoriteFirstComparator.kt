/*
 * Sorts FriendshipDto items so favorites come first; null and false rank equally, and other types
 * throw ClassCastException.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.FriendshipDto
import kotlin.comparisons.compareValues

class FavoriteFirstComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((second as FriendshipDto).isFavorite == true, (first as FriendshipDto).isFavorite == true)
    }
}

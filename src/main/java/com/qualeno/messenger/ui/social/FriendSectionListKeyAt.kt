/*
 * Turns a per-friendship key function into one taking a list index, looking up the item first.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.FriendshipDto

private class FriendSectionListKeyAt(
    private val key: Function1<FriendshipDto, Any>,
    private val items: List<FriendshipDto>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}

package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.LockFolderItem

/** Maps a vault list index to the key of the item at that position. */
class VaultListItemKey(
    private val key: Function1<LockFolderItem, Any>,
    private val items: List<LockFolderItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // The index must lie within items, or the list lookup throws.
        return key(items[index])
    }
}

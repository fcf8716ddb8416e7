package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.LockFolderItem

/** Maps a vault grid index to the content type of the item at that position. */
class VaultGridItemContentType(
    private val contentType: Function1<LockFolderItem, Any?>,
    private val items: List<LockFolderItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must lie within items; the type depends only on the item, not its position.
        return contentType(items[index])
    }
}

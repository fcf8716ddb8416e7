package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.LockFolderItem

/** Maps a vault list index to the content type of the item at that position. */
class VaultListItemContentType(
    private val contentType: Function1<LockFolderItem, Any?>,
    private val items: List<LockFolderItem>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items; the type depends only on the item, not its position.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

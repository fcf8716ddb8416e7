package com.qualeno.messenger.ui.tools

/**
 * Maps a list index to that item's key. The index must be within items.
 */
class LockFolderCloudKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

package com.qualeno.messenger.ui.services

// Maps a lazy list index to the key of the item at that index.
private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(it: Int): Any = key(items[it])
}

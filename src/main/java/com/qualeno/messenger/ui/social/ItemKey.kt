package com.qualeno.messenger.ui.social

// Maps a list index to the key of the item at that position.
private class ItemKey(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must be within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any {
        return key((items[index]))
    }
}

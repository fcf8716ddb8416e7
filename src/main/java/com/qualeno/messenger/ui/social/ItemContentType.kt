package com.qualeno.messenger.ui.social

// Maps a list index to the content type of the item at that position.
private class ItemContentType(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType((items[index]))
    }
}

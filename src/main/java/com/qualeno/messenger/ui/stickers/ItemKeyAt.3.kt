package com.qualeno.messenger.ui.stickers

/** Looks up the key of the item at an index. */
internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * idx must be within items; an index past the end throws.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
}

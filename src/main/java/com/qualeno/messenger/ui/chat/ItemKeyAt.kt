package com.qualeno.messenger.ui.chat

/**
 * Schlüssel des Listeneintrags an Position i.
 */
internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * i must lie within items, or an IndexOutOfBoundsException is thrown.
     */
    override fun invoke(i: Int): Any = key(items[i])
}

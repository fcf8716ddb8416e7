package com.qualeno.messenger.ui.chat

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must be within items. The key comes from the element, not the index.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

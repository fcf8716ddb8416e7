package com.qualeno.messenger.ui.stickers

// Applies the key function to the item at the given index.
class ItemKeyAt(private val key: (String) -> Any, private val items: List<String>): (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        return key(items[index])
    }

}

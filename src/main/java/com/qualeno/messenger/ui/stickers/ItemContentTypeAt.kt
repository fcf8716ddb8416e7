package com.qualeno.messenger.ui.stickers

// Applies the content type function to the item at the given index.
class ItemContentTypeAt(private val contentType: (String) -> Any?, private val items: List<String>): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException. A null content type is returned
        // unchanged.
        return contentType(items[index])
    }

}

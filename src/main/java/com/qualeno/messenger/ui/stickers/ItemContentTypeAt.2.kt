package com.qualeno.messenger.ui.stickers

public class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * items must be the list the item count came from, or index overruns it.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

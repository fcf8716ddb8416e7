package com.qualeno.messenger.ui.stickers

/** Looks up the content type of the item at an index. */
internal class ItemContentTypeAt(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * An out-of-range idx throws. The result may be null.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}

package com.qualeno.messenger.ui.chat

/**
 * Inhaltstyp des Listeneintrags an Position i.
 */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup; a null content type passes through.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}

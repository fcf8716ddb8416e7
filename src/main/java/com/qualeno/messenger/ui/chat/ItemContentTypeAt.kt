/*
 * Turns a per-message content-type function into an index lookup over items; an out-of-range index
 * throws.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

class ItemContentTypeAt(
    private val contentType: (MessageDto) -> Any?,
    private val items: List<MessageDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

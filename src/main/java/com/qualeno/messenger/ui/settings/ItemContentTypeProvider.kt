/*
 * Adapts a per-item content-type function to an index lookup by applying it to items[i].
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.api.ChatLabelDto

private class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<ChatLabelDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}

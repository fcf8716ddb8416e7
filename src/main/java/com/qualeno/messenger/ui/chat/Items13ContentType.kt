/*
 * Turns an index into a content type: it looks up items[index], then applies contentType to that
 * item.
 */
package com.qualeno.messenger.ui.chat

class Items13ContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}

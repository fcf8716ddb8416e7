/*
 * Turns an item-based content-type function into an index-based one by looking up items[index].
 */
package com.qualeno.messenger.ui.chat

private class MediaDateGridContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<GalleryGridItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}

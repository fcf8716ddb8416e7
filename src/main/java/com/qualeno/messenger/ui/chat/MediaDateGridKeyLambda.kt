/*
 * Turns an item-based key function into an index-based one by looking up items[index].
 */
package com.qualeno.messenger.ui.chat

private class MediaDateGridKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<GalleryGridItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}

/*
 * Maps a list index to the key computed for that item.
 */
package com.qualeno.messenger.ui.chat

internal class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}

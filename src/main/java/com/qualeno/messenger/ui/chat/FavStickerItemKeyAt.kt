/*
 * Index-based key lookup over items; unlike the emoji variant, it returns a non-null key.
 */
package com.qualeno.messenger.ui.chat

class FavStickerItemKeyAt(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

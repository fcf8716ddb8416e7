/*
 * Index-based non-null key lookup over the recent items, applying key to items[i].
 */
package com.qualeno.messenger.ui.chat

class RecentStickerItemKeyAt(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

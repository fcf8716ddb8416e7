/*
 * Adapts a per-label key function to an index lookup by applying it to items[i].
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.api.ChatLabelDto

private class ItemKeyProvider(
    private val key: (ChatLabelDto) -> Any,
    private val items: List<ChatLabelDto>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

/*
 * Turns a per-message key function into an index lookup over items, giving a non-null key.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

class ItemKeyAt(
    private val key: (MessageDto) -> Any,
    private val items: List<MessageDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

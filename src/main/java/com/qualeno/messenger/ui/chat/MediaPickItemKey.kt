/*
 * Supplies each picker item's id as its key.
 */
package com.qualeno.messenger.ui.chat

internal object MediaPickItemKey : (ChatMediaPickItem) -> Any {
    override fun invoke(it: ChatMediaPickItem): Any = it.id
}

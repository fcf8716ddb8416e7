/*
 * Returns null for any item string and ignores the item's value.
 */
package com.qualeno.messenger.ui.stickers

object NoItemKey :
    (String) -> Any? {
    override fun invoke(item: String): Any? {
        return null
    }

}

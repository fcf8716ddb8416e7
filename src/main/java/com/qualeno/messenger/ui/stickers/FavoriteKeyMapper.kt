/*
 * Maps an emoji to a list item key by prefixing "fav-", so equal emoji give equal keys.
 */
package com.qualeno.messenger.ui.stickers

internal object FavoriteKeyMapper : (String) -> Any {
    override fun invoke(emoji: String): Any {
        return "fav-$emoji"
    }
}

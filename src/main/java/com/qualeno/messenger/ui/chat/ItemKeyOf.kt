/*
 * Turns a grid index into its option's key, so keys follow options rather than positions.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.WallpaperOption

class ItemKeyOf(private val key: (WallpaperOption) -> String, private val items: List<WallpaperOption>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}

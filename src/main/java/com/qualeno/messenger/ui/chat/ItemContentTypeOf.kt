/*
 * Adapts a per-option content-type function to an index lookup; an index outside items fails in
 * the list access.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.WallpaperOption

class ItemContentTypeOf(private val contentType: (WallpaperOption) -> Any?, private val items: List<WallpaperOption>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}

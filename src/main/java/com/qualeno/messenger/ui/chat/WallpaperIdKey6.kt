/*
 * Key function that returns the option's id; ids must be unique to serve as grid keys.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.WallpaperOption

internal object WallpaperIdKey6 : (WallpaperOption) -> String {
    override fun invoke(it: WallpaperOption) = it.id
}

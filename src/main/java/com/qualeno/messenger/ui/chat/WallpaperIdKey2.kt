/*
 * Key function that uses each option's id; lazy grid keys must be unique.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.WallpaperOption

internal object WallpaperIdKey2 : (WallpaperOption) -> String {
    override fun invoke(it: WallpaperOption) = it.id
}

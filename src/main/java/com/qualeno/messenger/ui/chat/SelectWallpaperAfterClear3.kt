/*
 * Holds a single option; each call runs onClearError first if it is not null, then always passes
 * the held option's id to onSelect.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.WallpaperOption

/** Clears prior error then selects this wallpaper. */
internal class SelectWallpaperAfterClear3(
    private val onClearError: (() -> Unit)?,
    private val onSelect: (String) -> Unit,
    private val option: WallpaperOption,
) : () -> Unit {
    override fun invoke() {
        onClearError?.invoke()
        onSelect(option.id)
    }
}

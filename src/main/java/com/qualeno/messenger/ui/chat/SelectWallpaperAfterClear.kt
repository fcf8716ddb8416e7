/*
 * Binds one option when constructed; on each call the optional error-clear runs first, and
 * onSelect then receives that option's id even when no clear callback was given.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.WallpaperOption

/** Clears prior error then selects this wallpaper. */
internal class SelectWallpaperAfterClear(
    private val onClearError: (() -> Unit)?,
    private val onSelect: (String) -> Unit,
    private val option: WallpaperOption,
) : () -> Unit {
    override fun invoke() {
        onClearError?.invoke()
        onSelect(option.id)
    }
}

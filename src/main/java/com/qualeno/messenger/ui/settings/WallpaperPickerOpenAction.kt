package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Clears any stale picker error, then opens the wallpaper picker. */
internal class WallpaperPickerOpenAction(
    private val wallpaperPickerError: MutableState<String?>,
    private val wallpaperPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reset first so the new picker session never shows the previous attempt's error.
        setWallpaperPickerError(wallpaperPickerError, null)
        setWallpaperPicker(wallpaperPicker, true)
    }
}

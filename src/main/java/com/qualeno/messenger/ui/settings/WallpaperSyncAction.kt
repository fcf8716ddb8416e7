/*
 * Sends the current default wallpaper to the repository prefs. On failure, no exception is
 * rethrown and a message is written to wallpaperPickerError.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository

/** Pushes the default wallpaper to other devices. */
internal class WallpaperSyncAction(
    private val repo: SocialRepository,
    private val defaultWallpaper: MutableState<String>,
    private val wallpaperPickerError: MutableState<String?>,
) {
    /**
     * This is a suspend function, so it must be called from a coroutine.
     */
    suspend operator fun invoke() {
        runCatching {
            repo.updatePrefs(defaultWallpaperId = defaultWallpaper.value)
        }.onFailure {
            wallpaperPickerError.value = "Applied locally; sync to other devices failed."
        }
    }
}

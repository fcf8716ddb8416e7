package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository

/** Pushes the chosen wallpaper [id] to the synced prefs; reports a failure in
 * [wallpaperPickerError]. */
private suspend fun syncWallpaperPrefs(
    repo: SocialRepository,
    id: String,
    wallpaperPickerError: MutableState<String>,
) {
    repo.runCatching {
        updatePrefs(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            id,
        )
    }.onFailure {
        // The failure is caught and not rethrown, so the caller carries on with only this message
        // set.
        wallpaperPickerError.value = "Wallpaper saved here; sync to other devices failed."
    }
}

/*
 * Copies a picked image into the cache, stores it as the default custom wallpaper, updates the
 * Compose state, then tries to sync the choice through the social repository. Every return path
 * sets wallpaperBusy back to false, and failures are reported through wallpaperPickerError.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.WallpaperStore

internal suspend fun pickDefaultWallpaper(
    context: Context,
    uri: Uri,
    wallpaperStore: WallpaperStore,
    social: SocialRepository?,
    wallpaperPickerError: MutableState<String?>,
    wallpaperBusy: MutableState<Boolean>,
    defaultWallpaper: MutableState<String>,
    defaultWallpaperCustom: MutableState<String>,
    wallBanner: MutableState<String?>,
) {
    // A null copy means the image could not be read, so nothing is stored.
    val f = UriFileHelper.copyToCache(context, uri, "wall")
    if (f == null) {
        wallpaperPickerError.value = "Couldn’t read that photo. Try another image."
        wallpaperBusy.value = false
        return
    }
    val storedPath = wallpaperStore.setDefaultCustomPhoto(f)
    if (storedPath == null) {
        wallpaperPickerError.value = "Couldn’t save wallpaper. Try again."
        wallpaperBusy.value = false
        return
    }
    // Local state changes before any sync, so a failed sync still leaves the wallpaper applied
    // here.
    defaultWallpaper.value = "custom"
    defaultWallpaperCustom.value = storedPath
    wallpaperPickerError.value = null
    wallBanner.value = "Default wallpaper updated"
    // Without a repository the change stays local and no sync is attempted.
    if (social == null) {
        wallpaperBusy.value = false
        return
    }
    // runCatching turns any sync exception into false, so only a warning follows.
    val savedToCloud =
        runCatching {
            social.updatePrefs(defaultWallpaperId = "custom")
            true
        }.getOrElse { false }
    if (!savedToCloud) {
        wallpaperPickerError.value = "Wallpaper saved here; sync to other devices failed."
    }
    wallpaperBusy.value = false
}

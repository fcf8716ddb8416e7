/*
 * Suspending worker that flips one pack's favorite flag through the repository after a short
 * pause. On success it refreshes all pack-related state through reloadPacks, clears the managed
 * pack and posts a flash message. On failure it stores an error message instead. Either way, it
 * then clears the busy flag it was given.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableIntState

import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StickerPackDto
import com.qualeno.messenger.data.api.StickerRecentDto

internal suspend fun favoriteUpdate(
    repo: StickerPackRepository,
    uuid: String,
    pack: StickerPackDto,
    scope: kotlinx.coroutines.CoroutineScope,
    recentsStore: StickerRecentsStore,
    packs: androidx.compose.runtime.MutableState<List<StickerPackDto>>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    warning: androidx.compose.runtime.MutableState<String?>,
    error: androidx.compose.runtime.MutableState<String?>,
    manageStore: StickerPackManageStore,
    selectedIndex: MutableIntState,
    remoteRecent: androidx.compose.runtime.MutableState<List<StickerRecentDto>>,
    frequent: androidx.compose.runtime.MutableState<List<StickerRecentDto>>,
    hideRecents: androidx.compose.runtime.MutableState<Boolean>,
    localRecent: androidx.compose.runtime.MutableState<List<String>>,
    managePack: androidx.compose.runtime.MutableState<StickerPackDto?>,
    updatedFlash: androidx.compose.runtime.MutableState<String?>,
    manageError: androidx.compose.runtime.MutableState<String?>,
    manageBusy: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Waits 80 ms before sending, while the busy flag set by the caller stays true.
    kotlinx.coroutines.delay(80)
    runCatching {
        // Requests the inverse of the current flag, so a null isFavorite counts as not favorite
        // and sends true.
        repo.setFavorite(uuid, pack.isFavorite != true)
    }.onSuccess {
        reloadPacks(
            repo, scope, recentsStore, packs, loading, warning, error,
            manageStore, selectedIndex, remoteRecent, frequent, hideRecents, localRecent,
        )
        managePack.value = null
        // pack still holds the state from before the toggle
        updatedFlash.value =
            if (pack.isFavorite == true) "Unfavorited" else "Favorited · pinned in tray"
    }.onFailure { e ->
        manageError.value = ApiError.message(e).ifBlank { "Couldn't update favorite." }
    }
    // This runs after either branch because runCatching captures a failed request, so a failed
    // request still frees the busy flag for the next tap.
    manageBusy.value = false
}

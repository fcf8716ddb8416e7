/*
 * Sends one favorite change for a sticker pack to the repository, then updates the shared
 * manage-panel state from the outcome. On success it calls reloadPacks and closes the manage
 * panel. On failure it keeps the panel open and sets an error message. Either way it clears the
 * busy flag.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StickerPackDto
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun toggleFavorite(
    repository: StickerPackRepository,
    uuid: String,
    nextFavorite: Boolean,
    scope: CoroutineScope,
    store: StickerRecentsStore,
    installed: MutableState<List<StickerPackDto>>,
    loading: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    manageStore: StickerPackManageStore,
    selectedPackIndex: MutableIntState,
    remoteRecents: MutableState<List<StickerRecentDto>>,
    frequent: MutableState<List<StickerRecentDto>>,
    hideRecents: MutableState<Boolean>,
    localRecent: MutableState<List<String>>,
    managePack: MutableState<StickerPackDto?>,
    manageError: MutableState<String?>,
    manageBusy: MutableState<Boolean>,
) {
    // Waits 80 ms before the repository call.
    delay(80)
    // runCatching holds any thrown exception in the result, so the state updates below still run.
    val result = runCatching { repository.setFavorite(uuid, nextFavorite) }
    if (result.isSuccess) {
        reloadPacks(
            repository,
            scope,
            store,
            installed,
            loading,
            softWarn,
            error,
            manageStore,
            selectedPackIndex,
            remoteRecents,
            frequent,
            hideRecents,
            localRecent,
        )
        // The panel is closed only after reloadPacks returns, and only on success.
        managePack.value = null
    }
    result.exceptionOrNull()?.let { e ->
        manageError.value = ApiError.message(e).ifBlank { "Couldn't update favorite." }
    }
    // This runs on both success and failure, so the busy flag set by the caller is always cleared
    // here.
    manageBusy.value = false
}

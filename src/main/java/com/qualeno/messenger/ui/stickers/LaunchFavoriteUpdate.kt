/*
 * Click handler that starts a favorite toggle for one pack. It checks its preconditions, marks the
 * manage state busy, clears any old error and launches favoriteUpdate in the given scope. It holds
 * every piece of shared Compose state that favoriteUpdate and its reload need, and passes them
 * through unchanged.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableIntState

import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerPackDto
import com.qualeno.messenger.data.api.StickerRecentDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every field is fixed at construction, so pack is the snapshot whose isFavorite decides the
 * toggle direction.
 */
internal class LaunchFavoriteUpdate(
    private val uuid: String?,
    private val packsRepo: StickerPackRepository?,
    private val scope: CoroutineScope,
    private val manageBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val manageError: androidx.compose.runtime.MutableState<String?>,
    private val pack: StickerPackDto,
    private val store: StickerRecentsStore,
    private val installed: androidx.compose.runtime.MutableState<List<StickerPackDto>>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val softWarn: androidx.compose.runtime.MutableState<String?>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val manageStore: StickerPackManageStore,
    private val selectedPackIndex: MutableIntState,
    private val remoteRecents: androidx.compose.runtime.MutableState<List<StickerRecentDto>>,
    private val frequent: androidx.compose.runtime.MutableState<List<StickerRecentDto>>,
    private val hideRecents: androidx.compose.runtime.MutableState<Boolean>,
    private val localRecent: androidx.compose.runtime.MutableState<List<String>>,
    private val managePack: androidx.compose.runtime.MutableState<StickerPackDto?>,
    private val flash: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Does nothing without a uuid or a repository, and ignores taps while an update is
        // running, so duplicate requests aren't sent.
        if (uuid != null && packsRepo != null && !manageBusy.value) {
            // The flag is set synchronously before launching, so a second tap already sees busy.
            // favoriteUpdate resets it.
            manageBusy.value = true
            // Clears the previous attempt's error before retrying.
            manageError.value = null
            scope.launch {
                favoriteUpdate(
                    packsRepo, uuid, pack, scope, store, installed, loading, softWarn, error,
                    manageStore, selectedPackIndex, remoteRecents, frequent, hideRecents, localRecent,
                    managePack, flash, manageError, manageBusy,
                )
            }
        }
    }
}

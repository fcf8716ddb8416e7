/*
 * Gives a click callback that starts a favorite toggle for one sticker pack. It checks that a uuid
 * and repository are present, marks the manage panel busy, and launches toggleFavorite in the
 * given scope. The shared states it holds are passed on unchanged. toggleFavorite later clears the
 * busy flag and may set an error or close the panel.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerPackDto
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The pack is captured when the action is built, so the direction of the toggle comes from that
 * snapshot.
 */
internal class TogglePackFavoriteAction(
    private val uuid: String?,
    private val repository: StickerPackRepository?,
    private val scope: CoroutineScope,
    private val managePack: MutableState<StickerPackDto?>,
    private val manageBusy: MutableState<Boolean>,
    private val manageError: MutableState<String?>,
    private val pack: StickerPackDto,
    private val store: StickerRecentsStore,
    private val installed: MutableState<List<StickerPackDto>>,
    private val loading: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val manageStore: StickerPackManageStore,
    private val selectedPackIndex: MutableIntState,
    private val remoteRecents: MutableState<List<StickerRecentDto>>,
    private val frequent: MutableState<List<StickerRecentDto>>,
    private val hideRecents: MutableState<Boolean>,
    private val localRecent: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // If either value is null, the panel is closed and nothing is sent.
        if (uuid == null || repository == null) {
            managePack.value = null
            return
        }
        // These run before the launch, so the busy state and the cleared error show before the
        // coroutine starts.
        manageBusy.value = true
        manageError.value = null
        scope.launch {
            toggleFavorite(
                repository,
                uuid,
                pack.isFavorite != true,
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
                managePack,
                manageError,
                manageBusy,
            )
        }
    }
}

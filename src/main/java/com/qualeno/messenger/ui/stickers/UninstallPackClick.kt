/*
 * Handles the confirm click for removing a sticker pack, returning at once while the uninstall
 * runs in a coroutine on the given scope. If the uuid or the repository is missing, the click only
 * closes the confirmation. Otherwise it marks the manage UI busy, clears the old error and
 * uninstalls the pack after a short delay. Success posts a flash, rebuilds pack and recents state
 * through reloadPacks and closes the dialog, while failure keeps the dialog open with an error
 * message.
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * As a private top-level class, it can be created only within this file.
 */
private class UninstallPackClick(
    private val uuid: String?,
    private val packsRepo: StickerPackRepository?,
    private val scope: CoroutineScope,
    private val removeConfirmPack: MutableState<StickerPackDto?>,
    private val manageBusy: MutableState<Boolean>,
    private val manageError: MutableState<String?>,
    private val flash: MutableState<String?>,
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
        val idToRemove = uuid
        val r = packsRepo
        // Both values are needed to uninstall; without either, only the dialog closes, and busy
        // and error state stay unchanged.
        if (idToRemove == null || r == null) {
            removeConfirmPack.value = null

            return
        }
        // Set synchronously before launching, so the UI shows busy with no stale error as soon as
        // the click returns.
        manageBusy.value = true
        manageError.value = null
        scope.launch {
            // The 80 ms pause runs inside the launched coroutine, so it never blocks the click
            // handler.
            delay(80L)
            runCatching { r.uninstall(idToRemove) }
                .onSuccess {
                    flash.value = "Pack removed from your stickers"
                    reloadPacks(
                        r,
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
                    removeConfirmPack.value = null
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    // A blank ApiError message, such as an empty one, falls back to the generic
                    // text.
                    manageError.value =
                        ApiError.message(e).ifBlank { "Couldn't remove pack." }
                }
            // Reached after either outcome, except when a CancellationException is rethrown.
            manageBusy.value = false
        }
    }
}

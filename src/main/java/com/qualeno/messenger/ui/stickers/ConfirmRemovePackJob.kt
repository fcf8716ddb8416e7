/*
 * Removes one installed sticker pack after the user confirms, then updates shared Compose state to
 * match. run suspends, so a caller must launch it in a coroutine. It pauses briefly and asks the
 * repository to uninstall the pack by uuid. On success it posts a flash message, reloads packs and
 * recents through reloadPacks and closes the confirmation. On a non-cancellation failure the
 * confirmation stays open with manageError set.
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

internal class ConfirmRemovePackJob(
    private val packsRepo: StickerPackRepository,
    private val uuid: String,
    private val flash: MutableState<String?>,
    private val scope: CoroutineScope,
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
    private val removeConfirmPack: MutableState<StickerPackDto?>,
    private val manageError: MutableState<String?>,
    private val manageBusy: MutableState<Boolean>,
) {
    suspend fun run() {
        // An 80 ms suspending pause before the uninstall call, which ends early if the calling
        // coroutine is cancelled.
        delay(80L)
        // runCatching also catches CancellationException, so onFailure rethrows it to keep
        // cancellation working.
        runCatching { packsRepo.uninstall(uuid) }
            .onSuccess {
                flash.value = "Pack removed from your stickers"
                reloadPacks(
                    packsRepo,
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
                // Cleared only after success and reload, so a failure leaves the same pack pending
                // for a retry.
                removeConfirmPack.value = null
            }
            .onFailure { e ->
                if (e is CancellationException) throw e
                // A blank ApiError message, such as an empty one, falls back to the generic text.
                manageError.value = ApiError.message(e).ifBlank { "Couldn't remove pack." }
            }
        // Skipped when cancellation is rethrown, which leaves manageBusy true.
        manageBusy.value = false
    }
}

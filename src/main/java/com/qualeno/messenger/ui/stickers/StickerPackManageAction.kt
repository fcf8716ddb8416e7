/*
 * Starts a sticker-pack removal when called as a no-argument callback. It runs only when uuid and
 * packsRepo are both set and no manage operation is busy. It then marks the state busy, clears the
 * earlier manage error and launches ConfirmRemovePackJob in the given scope. This action returns
 * nothing. The job receives all of the screen state this action holds, so any outcome reaches the
 * UI through those shared MutableState values.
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

internal class StickerPackManageAction(
    private val uuid: String?,
    private val packsRepo: StickerPackRepository?,
    private val scope: CoroutineScope,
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
    private val removeConfirmPack: MutableState<StickerPackDto?>,
) : Function0<Unit> {
    override fun invoke() {
        val u = uuid
        val repo = packsRepo
        // If uuid or packsRepo is null, or a manage operation is already busy, the call does
        // nothing and shows no error. Repeated taps during a removal therefore start no second
        // job.
        if (u != null && repo != null && !manageBusy.value) {
            // Busy is set synchronously, before the coroutine is launched, so a second invoke that
            // arrives before the job starts already sees it. This action never sets busy back to
            // false itself.
            manageBusy.value = true
            manageError.value = null
            scope.launch {
                // The job is handed manageBusy and manageError along with the rest of the state,
                // so whatever happens to them after this point is up to the job.
                ConfirmRemovePackJob(
                    repo,
                    u,
                    flash,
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
                    removeConfirmPack,
                    manageError,
                    manageBusy,
                ).run()
            }
        }
    }
}

/*
 * Captures the sticker repository, a coroutine scope, the recents and manage stores, and the
 * sticker panel's state holders, then passes them all in one call to reloadPacks when invoked. The
 * object holds no logic of its own. It lets a no-argument callback start a reload without each
 * caller rebuilding the long argument list. The holders are shared object references, so any
 * values reloadPacks writes into them are seen by the composables that hold the same instances.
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

internal class ReloadPacksAction(
    private val packsRepo: StickerPackRepository,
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
    private val localRecent: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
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
            }
}

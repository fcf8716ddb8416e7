/*
 * Switches whether a sticker pack appears in the tray through the manage store, without
 * uninstalling it. It then calls reloadPacks, closes the manage panel, clears its error and sets a
 * flash message. All of this runs synchronously on invoke, with no coroutine launch.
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

internal class TrayVisibilityToggleAction(
    private val uuid: String?,
    private val manageStore: StickerPackManageStore,
    private val trayEnabled: Boolean,
    private val repository: StickerPackRepository?,
    private val scope: CoroutineScope,
    private val store: StickerRecentsStore,
    private val installed: MutableState<List<StickerPackDto>>,
    private val loading: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val selectedPackIndex: MutableIntState,
    private val remoteRecents: MutableState<List<StickerRecentDto>>,
    private val frequent: MutableState<List<StickerRecentDto>>,
    private val hideRecents: MutableState<Boolean>,
    private val localRecent: MutableState<List<String>>,
    private val managePack: MutableState<StickerPackDto?>,
    private val manageError: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Without a uuid the action does nothing and leaves the panel open.
        val id = uuid ?: return
        // Because the new value is computed from the snapshot, invoking the same instance twice
        // writes the same value twice.
        manageStore.setEnabled(id, !trayEnabled)
        // The store is written before this call, so the reload runs after the change. The
        // repository may be null here.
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
        managePack.value = null
        manageError.value = null
        // The message comes from the old state. For example, trayEnabled true means the pack has
        // just been hidden.
        flash.value =
            if (trayEnabled) "Hidden from tray (still installed)" else "Shown in tray again"
    }
}

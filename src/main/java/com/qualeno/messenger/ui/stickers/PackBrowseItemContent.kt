/*
 * Renders one sticker pack row in a lazy list and connects its buttons to shared Compose state.
 * The composable reads the pack at the given index, finds its position in the managed installed
 * order and its enabled flag, then passes these and the busy state to PackBrowseRow. Move and
 * show/hide callbacks write to manageStore at once, refresh the local order and set a flash
 * message. Install and favorite callbacks hand every state holder and the coroutine scope to
 * installPack or favoritePack. Busy state is shared, so while any pack is busy, actions and
 * reorder arrows are blocked on rows that share that state.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.api.StickerPackDto

import kotlinx.coroutines.CoroutineScope

/**
 * Tab 1 is treated as the installed tab and is the only one that shows reorder arrows. In tabs 1
 * and 2 the main action becomes a removal request. In tab 0, favoriting is only allowed for
 * installed packs.
 */
class PackBrowseItemContent(
    private val items: List<StickerPackDto>,
    private val manageStore: StickerPackManageStore,
    private val managedInstalled: List<StickerPackDto>,
    private val busyUuidState: MutableState<String?>,
    private val busyActionState: MutableState<String?>,
    private val tabState: MutableIntState,
    private val installedState: MutableState<List<StickerPackDto>>,
    private val orderTickState: MutableIntState,
    private val flashState: MutableState<String?>,
    private val removeTargetState: MutableState<StickerPackDto?>,
    private val scope: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val softWarnState: MutableState<String?>,
    private val lastFailKindState: MutableState<String?>,
    private val packsRepo: StickerPackRepository,
    private val hasPacks: Boolean,
    private val lastFailUuidState: MutableState<String?>,
    private val refreshSeqState: MutableState<Int>,
    private val loadingState: MutableState<Boolean>,
    private val queryState: MutableState<String>,
    private val discoverState: MutableState<List<StickerPackDto>>,
    private val lastFailWantFavoriteState: MutableState<Boolean>
) {
    /**
     * Declared as an operator extension on LazyItemScope, so an instance can be called with an
     * index inside that scope.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val p = items[index]
        val uuid = p.uuid
        // The show/hide toggle writes the opposite of the value read here during this composition.
        val enabled = manageStore.isEnabled(uuid)
        // The arrows use this order from managedInstalled, but moves pass installedState's uuids.
        // Null uuids are dropped. Example: for order [a, b, c], a gets only down, b gets both
        // arrows and c gets only up.
        val order = managedInstalled.mapNotNull { it.uuid }
        // A null uuid, or one missing from order, gives -1, which hides both arrows.
        val ix = uuid?.let { order.indexOf(it) } ?: -1
        // busyAction is passed only to the row whose uuid equals the busy uuid. In each move
        // callback the tick is bumped before refreshLocalOrder runs. Favorite passes wantFavorite
        // as the inverse of isFavorite, and notInstalledYet when installed is not true.
        PackBrowseRow(
            pack = p,
            busy = busyUuidState.value == p.uuid,
            busyAction = if (busyUuidState.value == p.uuid) busyActionState.value else null,
            inInstalledTab = tabState.intValue == 1,
            enabled = enabled,
            showMoveUp = tabState.intValue == 1 && ix > 0 && busyUuidState.value == null,
            showMoveDown = tabState.intValue == 1 && ix >= 0 && ix < order.lastIndex && busyUuidState.value == null,
            onMoveUp = {
                manageStore.moveUp(uuid ?: return@PackBrowseRow, installedState.value.mapNotNull { it.uuid })
                orderTickState.intValue++
                refreshLocalOrder(manageStore, orderTickState, installedState)
                setFlash(flashState, "Tray order updated")
            },
            onMoveDown = {
                manageStore.moveDown(uuid ?: return@PackBrowseRow, installedState.value.mapNotNull { it.uuid })
                orderTickState.intValue++
                refreshLocalOrder(manageStore, orderTickState, installedState)
                setFlash(flashState, "Tray order updated")
            },
            onToggleEnabled = {
                if (uuid == null) return@PackBrowseRow
                manageStore.setEnabled(uuid, !enabled)
                refreshLocalOrder(manageStore, orderTickState, installedState)
                setFlash(flashState, if (enabled) "Hidden from tray (still installed)" else "Shown in tray again")
            },
            onAction = {
                val u = p.uuid ?: return@PackBrowseRow
                if (busyUuidState.value != null) return@PackBrowseRow
                // Installed packs and the installed/favorites tabs ask to remove; otherwise install
                if (p.installed == true || tabState.intValue == 1 || tabState.intValue == 2) {
                    // Only records the pack as the removal target; nothing is removed inside this
                    // callback.
                    setRemoveTarget(removeTargetState, p)
                    // Returning here skips installPack, so an installed pack is never reinstalled
                    // from this row.
                    return@PackBrowseRow
                }
                installPack(
                    scope = scope,
                    busyUuidState = busyUuidState,
                    busyActionState = busyActionState,
                    flashState = flashState,
                    errorState = errorState,
                    softWarnState = softWarnState,
                    lastFailKindState = lastFailKindState,
                    packsRepo = packsRepo,
                    hasPacks = hasPacks,
                    lastFailUuidState = lastFailUuidState,
                    refreshSeqState = refreshSeqState,
                    loadingState = loadingState,
                    queryState = queryState,
                    manageStore = manageStore,
                    installedState = installedState,
                    discoverState = discoverState,
                    u = u
                )
            },
            onFavorite = {
                val u = p.uuid ?: return@PackBrowseRow
                if (busyUuidState.value != null) return@PackBrowseRow
                if (p.installed != true && tabState.intValue == 0) return@PackBrowseRow
                favoritePack(
                    scope = scope,
                    busyUuidState = busyUuidState,
                    busyActionState = busyActionState,
                    flashState = flashState,
                    errorState = errorState,
                    softWarnState = softWarnState,
                    lastFailKindState = lastFailKindState,
                    lastFailWantFavoriteState = lastFailWantFavoriteState,
                    packsRepo = packsRepo,
                    lastFailUuidState = lastFailUuidState,
                    hasPacks = hasPacks,
                    refreshSeqState = refreshSeqState,
                    loadingState = loadingState,
                    queryState = queryState,
                    manageStore = manageStore,
                    installedState = installedState,
                    discoverState = discoverState,
                    u = u,
                    wantFavorite = p.isFavorite != true,
                    notInstalledYet = p.installed != true
                )
            }
        )
    }
}

/**
 * Plain setter, so the callback only assigns the state value.
 */
private fun setRemoveTarget(s: MutableState<StickerPackDto?>, v: StickerPackDto?) { s.value = v }

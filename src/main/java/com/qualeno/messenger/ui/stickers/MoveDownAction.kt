/*
 * Calls manageStore.moveDown for one pack, using the installed uuids as the current order, then
 * calls refreshLocalOrder and flashes "Tray order updated".
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.api.StickerPackDto

private class MoveDownAction(
    private val uuid: String?,
    private val manageStore: StickerPackManageStore,
    private val installed: MutableState<List<StickerPackDto>>,
    private val orderTick: MutableIntState,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A null uuid makes the click a no-op, with no store call, refresh or flash.
        val u = uuid ?: return
        // Null uuids are dropped, so [a, null, b] becomes [a, b].
        val order = readInstalled(installed).mapNotNull { it.uuid }
        manageStore.moveDown(u, order)
        // Runs after moveDown so the refresh sees the store's state after the move.
        refreshLocalOrder(manageStore, orderTick, installed)
        flash.setFlash("Tray order updated")
    }
}

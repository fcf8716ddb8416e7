/*
 * Calls manageStore.moveUp for one pack against the current installed uuid order, then refreshes
 * the local order and sets the flash message.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.api.StickerPackDto

private class MoveUpAction(
    private val uuid: String?,
    private val manageStore: StickerPackManageStore,
    private val installed: MutableState<List<StickerPackDto>>,
    private val orderTick: MutableIntState,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // When uuid is null, nothing runs and no flash is shown.
        val u = uuid ?: return
        // Only non-null uuids go in the order, so [null, x, y] gives [x, y].
        val order = readInstalled(installed).mapNotNull { it.uuid }
        manageStore.moveUp(u, order)
        // Called after moveUp so the refresh reads the store after the change.
        refreshLocalOrder(manageStore, orderTick, installed)
        flash.setFlash("Tray order updated")
    }
}

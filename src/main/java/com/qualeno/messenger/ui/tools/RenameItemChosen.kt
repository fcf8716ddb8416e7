/*
 * Stores the item picked for renaming in renameItemState, replacing any earlier pick.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem

internal class RenameItemChosen(
    private val renameItemState: MutableState<LockFolderItem?>,
) : Function1<LockFolderItem, Unit> {
    override fun invoke(item: LockFolderItem) { renameItemState.value = item }
}

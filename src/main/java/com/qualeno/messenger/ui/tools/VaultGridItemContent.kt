/*
 * Holds the vault items, selected ids, select-mode flag and two callbacks, and draws one grid cell
 * per index by handing that item to VaultGridCell.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

/** Renders one vault grid cell for the item at the given index. */
class VaultGridItemContent(
    private val items: List<LockFolderItem>,
    private val store: LockFolderStore,
    private val selected: Set<String>,
    private val selectMode: Boolean,
    private val onPreview: Function1<LockFolderItem, Unit>,
    private val onLongPress: Function1<LockFolderItem, Unit>,
) {
    @Composable
    fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // An index outside items throws, so the grid's item count must match this list.
        val file: LockFolderItem = this.items[index]
        // Each lambda is remembered per callback and file, so a cell keeps the same instance
        // across recompositions until either changes.
        VaultGridCell(
            file,
            this.store,
            this.selected.contains(file.id),
            this.selectMode,
            remember(this.onPreview, file) { { this.onPreview(file) } },
            remember(this.onLongPress, file) { { this.onLongPress(file) } },
        )
    }
}

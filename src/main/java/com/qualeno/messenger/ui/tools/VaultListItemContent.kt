/*
 * Holds the vault items, selected ids, select-mode flag and five callbacks, and draws one list row
 * per index by handing that item to VaultListRow with actions bound to it.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

/** Renders one vault list row for the item at the given index. */
class VaultListItemContent(
    private val items: List<LockFolderItem>,
    private val store: LockFolderStore,
    private val selected: Set<String>,
    private val selectMode: Boolean,
    private val onPreview: Function1<LockFolderItem, Unit>,
    private val onLongPress: Function1<LockFolderItem, Unit>,
    private val onDelete: Function1<String, Unit>,
    private val onRename: Function1<LockFolderItem, Unit>,
    private val onToggleSelect: Function1<String, Unit>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws, so the list's item count must match this list.
        val file: LockFolderItem = this.items[index]
        // Delete and toggle-select get file.id, the other three the whole item; each lambda is
        // remembered per callback and file, so it is reused across recompositions until either
        // changes.
        VaultListRow(
            file,
            this.store,
            this.selected.contains(file.id),
            this.selectMode,
            remember(this.onPreview, file) { { this.onPreview(file) } },
            remember(this.onLongPress, file) { { this.onLongPress(file) } },
            remember(this.onDelete, file) { { this.onDelete(file.id) } },
            remember(this.onRename, file) { { this.onRename(file) } },
            remember(this.onToggleSelect, file) { { this.onToggleSelect(file.id) } },
        )
    }
}

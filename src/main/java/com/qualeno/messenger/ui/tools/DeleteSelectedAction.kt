/*
 * Confirmed-delete handler: removes the selected files from the store, leaves selection mode,
 * closes the confirm dialog, then reloads the list.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class DeleteSelectedAction(
    private val store: LockFolderStore,
    private val selected: MutableState<Set<String>>,
    private val selectMode: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
    private val filterKind: MutableState<String>,
    private val files: MutableState<List<LockFolderItem>>,
) : () -> Unit {
    override fun invoke() {
        // Deletion must run before the selection is cleared, because it reads the selected set.
        store.deleteFiles(selected.value)
        selected.value = emptySet()
        selectMode.value = false
        confirmDelete.value = false
        // Reload runs last so the list reflects the deletion under the current filterKind.
        reload(store, filterKind, files)
    }
}

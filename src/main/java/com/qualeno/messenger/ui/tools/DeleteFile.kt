/*
 * Deletes one vault file by id: the store removes it, the selection forgets that id, and the list
 * is reloaded with the current filter kind.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class DeleteFile(
    private val store: LockFolderStore,
    private val selectedState: MutableState<Set<String>>,
    private val filterKindState: MutableState<String>,
    private val filesState: MutableState<List<LockFolderItem>>,
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        store.deleteFile(id)
        // Removing an id not in the set leaves the set unchanged.
        selectedState.value = selectedState.value - id
        reload(store, filterKindState, filesState)
    }
}

/*
 * Handles a filter-kind choice by updating the shown filter, saving it through the store and then
 * reloading the file list.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class LockFolderFilterKindSelected(
    private val store: LockFolderStore,
    private val filterKind: MutableState<String>,
    private val files: MutableState<List<LockFolderItem>>,
) : Function1<String, Unit> {
    override operator fun invoke(kind: String) {
        filterKind.value = kind
        store.setFilterKind(kind)
        // This runs after filterKind is set, so reload reads the new kind.
        reload(store, filterKind, files)
    }
}

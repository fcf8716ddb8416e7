/*
 * Deletes the entry whose id is pending, saves the remaining list to the store, then calls reload
 * on the entries state.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.KhataEntry
import com.qualeno.messenger.data.ToolsDataStore

private class DeleteKhataEntryAction(
    private val store: ToolsDataStore,
    private val pendingDeleteId: MutableState<String?>,
    private val entries: MutableState<List<KhataEntry>>,
) : () -> Unit {
    override fun invoke() {
        val id = pendingDeleteId.value
        // The pending id is cleared before the check, so it resets even when nothing was pending.
        pendingDeleteId.value = null
        if (id != null) {
            // With entries a, b, c and pending b, the saved list is a, c; an id not in the list
            // saves it unchanged.
            val updated = entries.value.filter { it.id != id }
            store.saveKhataEntries(updated)
            reload(store, entries)
        }
    }
}

package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.KhataEntry
import com.qualeno.messenger.data.ToolsDataStore

/** Reads the khata entries back from the store, so the list shows what was saved. */
internal fun reload(store: ToolsDataStore, entries: MutableState<List<KhataEntry>>) {
    entries.value = store.khataEntries()
}

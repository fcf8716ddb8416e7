/*
 * Saves a new event from the trimmed title and the selected value, then clears the title, hides
 * the form and reloads events.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ToolEvent
import com.qualeno.messenger.data.ToolsDataStore

internal class SaveEventAction(
    private val store: ToolsDataStore,
    private val title: MutableState<String>,
    private val selected: MutableState<String>,
    private val showAdd: MutableState<Boolean>,
    private val events: MutableState<List<ToolEvent>>,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only title returns at once, so nothing is saved or reset.
        if (title.value.trim().isEmpty()) return
        // Rewrites the full list with the new event appended.
        store.saveEvents(
            store.events() +
                ToolEvent(ToolsDataStore.newId(), title.value.trim(), selected.value, "", ""),
        )
        title.value = ""
        showAdd.value = false
        reloadEvents(store, events)
    }
}

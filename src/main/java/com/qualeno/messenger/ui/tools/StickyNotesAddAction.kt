/*
 * Builds the callback behind an add-note control: it stores a new note with empty content first in
 * the list, then refreshes the Compose state.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ToolNote
import com.qualeno.messenger.data.ToolsDataStore
import java.util.Date

// Prepends a new empty note and reloads the list.
internal class StickyNotesAddAction(
    private val store: ToolsDataStore,
    private val notes: MutableState<List<ToolNote>>,
) : () -> Unit {
    override fun invoke() {
        val id = ToolsDataStore.newId()
        // The title number is the stored count plus one, so three stored notes give "Note 4".
        val title = "Note ${store.notes().size + 1}"
        val now = Date().toInstant().toString()
        val updated = listOf(ToolNote(id, title, "", updatedAt = now)) + store.notes()
        store.saveNotes(updated)
        // The state is reloaded from the store rather than set to updated, so it matches what was
        // saved.
        notes.value = store.notes()
    }
}

/*
 * Saves edited note content. The typed text goes into the Compose state at once, then the whole
 * stored note list is rewritten with this note changed.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ToolNote
import com.qualeno.messenger.data.ToolsDataStore
import java.util.Date

internal class StickyNoteContentSaver(
    private val store: ToolsDataStore,
    private val content: MutableState<String>,
    private val note: ToolNote,
) : (String) -> Unit {
    override fun invoke(value: String) {
        content.value = value
        store.saveNotes(
            store.notes().map { existing ->
                if (existing.id == note.id) {
                    // Only the note with a matching id gets the new content and a UTC ISO-8601
                    // timestamp from Instant.toString(). If no id matches, the list is saved
                    // unchanged.
                    existing.copy(content = value, updatedAt = Date().toInstant().toString())
                } else {
                    existing
                }
            },
        )
    }
}

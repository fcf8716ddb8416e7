/*
 * Lists notes from ToolsDataStore under an add button, each drawn by StickyNoteCard as a coloured
 * card with editable title and text fields. Every card keeps its own title and content state,
 * seeded from the note and keyed by the note id, and its change handlers receive the store, that
 * state and the note. The delete icon's handler receives the shared pendingDeleteId, and on
 * confirm the stored list is rewritten without that id and the screen's list is reloaded.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ToolNote
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.ui.theme.GlPrimaryButton

/** Sticky notes: a new note on top, each note's title and text saved as they are typed. */
@Composable
internal fun StickyNotesToolScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val store = remember { ToolsDataStore(context) }
    // Read once; it changes only when a handler or the delete path reassigns it.
    val notes = remember { mutableStateOf(store.notes()) }
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }

    ToolsDeleteConfirm(pendingDeleteId, "Delete note?") { id ->
        store.saveNotes(store.notes().filter { it.id != id })
        notes.value = store.notes()
    }

    ToolsScaffold(title = "Sticky notes", onBack = onBack) {
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                // Remembered once, holding the store and the notes state.
                GlPrimaryButton(text = "+ Note", onClick = remember { StickyNotesAddAction(store, notes) })
            }
            // Rows are keyed through stickyNoteKey, so each card keeps its remembered state when
            // the list above it shifts.
            items(notes.value, key = stickyNoteKey) { note ->
                StickyNoteCard(store, note, pendingDeleteId)
            }
        }
    }
}

@Composable
private fun StickyNoteCard(store: ToolsDataStore, note: ToolNote, pendingDeleteId: MutableState<String?>) {
    // Keyed by id, the text is seeded when a note id first appears; a later change to the note's
    // title from a reload does not replace what is on screen while the id stays the same.
    val title = remember(note.id) { mutableStateOf(note.title) }
    val content = remember(note.id) { mutableStateOf(note.content) }
    // parseColor throws on a string it cannot read, and the card then uses the fixed fallback
    // colour; the value is recomputed only when the note's colour string changes.
    val bg = remember(note.color) {
        runCatching { Color(android.graphics.Color.parseColor(note.color)) }.getOrDefault(Color(0xFFFEF3C7))
    }
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = title.value,
                onValueChange = remember(note.id) { StickyNoteTitleSaver(store, title, note) },
                singleLine = true,
                textStyle = MaterialTheme.typography.titleSmall.copy(color = Color.Black),
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = remember(note.id) { StickyNoteDeleteRequest(note, pendingDeleteId) }) {
                // The icon and both text styles are fixed black, so they do not follow the theme
                // colours over the note's own background.
                Icon(Icons.Outlined.Delete, "Delete", tint = Color.Black)
            }
        }
        // Shows at least three lines even when the note text is empty.
        OutlinedTextField(
            value = content.value,
            onValueChange = remember(note.id) { StickyNoteContentSaver(store, content, note) },
            placeholder = { Text("Note") },
            minLines = 3,
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = Color.Black),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

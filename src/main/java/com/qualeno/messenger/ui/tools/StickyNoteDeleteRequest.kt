/*
 * Bundles a note with the shared pending-delete state, so a delete control can take it as a plain
 * no-argument callback.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ToolNote

// Marks the note as awaiting delete confirmation.
internal class StickyNoteDeleteRequest(
    private val note: ToolNote,
    private val pendingDeleteId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingDeleteId.value = note.id
    }
}

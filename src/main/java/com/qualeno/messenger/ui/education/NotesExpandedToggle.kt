/*
 * Each call flips the shared notes-expanded flag by writing the negation of what readNotesExpanded
 * returns, and PasteButtonText reads the same state for its label.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.runtime.MutableState

internal class NotesExpandedToggle(
    private val notesExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeNotesExpanded(notesExpanded, !readNotesExpanded(notesExpanded))
    }

}

private fun writeNotesExpanded(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/*
 * Stores each edit to the notes title, keeping only the first 120 characters. AttachNotesAction
 * later trims the title and sends a blank one as null.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.runtime.MutableState

internal class NotesTitleChangeHandler(
    private val notesTitle: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeNotesTitle(notesTitle, it.take(120))
    }

}

private fun writeNotesTitle(s: MutableState<String>, v: String) { s.value = v }

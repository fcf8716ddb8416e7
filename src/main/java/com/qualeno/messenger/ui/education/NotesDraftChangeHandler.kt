/*
 * Stores each edit to the notes draft in the shared state, keeping only the first 12,000
 * characters, so longer pasted text is cut off rather than rejected.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.runtime.MutableState

internal class NotesDraftChangeHandler(
    private val notesDraft: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeNotesDraft(notesDraft, it.take(12_000))
    }

}

private fun writeNotesDraft(s: MutableState<String>, v: String) { s.value = v }

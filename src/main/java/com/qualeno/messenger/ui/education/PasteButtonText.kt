/*
 * Labels the toggle "Hide" while the notes state reads as expanded and "Paste" otherwise, so the
 * label changes each time NotesExpandedToggle flips that state.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.PasteButtonText(notesExpanded: MutableState<Boolean>) {
    Text(if (readNotesExpanded(notesExpanded)) "Hide" else "Paste")
}

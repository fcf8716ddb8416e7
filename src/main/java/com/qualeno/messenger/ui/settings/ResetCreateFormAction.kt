/*
 * Prepares the form for a new label by passing an empty name, the first entry of LABEL_COLORS and
 * a null edit target to their setters. It passes true to setShowCreate last.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChatLabelDto

internal class ResetCreateFormAction(
    private val newName: MutableState<String>,
    private val selectedColor: MutableState<String>,
    private val editLabel: MutableState<ChatLabelDto?>,
    private val showCreate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setNewName(newName, "")
        // first() throws NoSuchElementException if LABEL_COLORS is empty.
        setSelectedColor(selectedColor, LABEL_COLORS.first())
        setEditLabel(editLabel, null)
        setShowCreate(showCreate, true)
    }
}

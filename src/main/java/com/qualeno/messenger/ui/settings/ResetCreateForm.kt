/*
 * Acts as a plain no-argument callback, usable wherever a () -> Unit is expected, that writes
 * default values into the label form's shared state holders.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChatLabelDto

internal class ResetCreateForm(
        private val newName: MutableState<String>,
        private val selectedColor: MutableState<String>,
        private val editLabel: MutableState<ChatLabelDto?>,
        private val showCreate: MutableState<Boolean>,
) : Function0<Unit> {
    // Clears the form and opens it for a new label.
    override fun invoke() {
        setNewName(newName, "")
        // The color falls back to the first LABEL_COLORS entry; first() throws if that collection
        // is empty.
        setSelectedColor(selectedColor, LABEL_COLORS.first())
        // Nulling editLabel drops any label previously loaded into the form.
        setEditLabel(editLabel, null)
        setShowCreate(showCreate, true)
    }
}

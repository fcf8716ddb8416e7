/*
 * Click handler that copies its label's name and color into the shared edit-form state, sets it as
 * editLabel and clears showCreate.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ChatLabelDto

internal class EditLabelClick(
    private val label: ChatLabelDto,
    private val newName: MutableState<String>,
    private val selectedColor: MutableState<String>,
    private val editLabel: MutableState<ChatLabelDto?>,
    private val showCreate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        newName.value = label.name.orEmpty()
        // A null color, or one without a leading #, falls back to the first LABEL_COLORS entry.
        selectedColor.value = label.color?.takeIf { it.startsWith("#") } ?: LABEL_COLORS.first()
        editLabel.value = label
        showCreate.value = false
    }
}

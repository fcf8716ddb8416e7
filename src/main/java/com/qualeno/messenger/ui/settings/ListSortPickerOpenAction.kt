package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Opens the chat-list sort picker sheet. */
internal class ListSortPickerOpenAction(
    private val listSortPicker: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only ever passes true, so this action never closes the picker.
     */
    override fun invoke() { setListSortPicker(listSortPicker, true) }
}

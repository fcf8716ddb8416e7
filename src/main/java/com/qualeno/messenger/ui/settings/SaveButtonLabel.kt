/*
 * Picks the save button's text from the busy flag and the edit target.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChatLabelDto

internal class SaveButtonLabel(
    private val editing: ChatLabelDto?,
    private val busy: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Busy is checked first, so a save in progress shows "Saving…" even when editing.
        // Otherwise a non-null editing shows "Save" and null shows "Create".
        val text = when {
            getBusy(busy) -> "Saving\u2026"
            editing != null -> "Save"
            else -> "Create"
        }
        Text(text = text)
    }
}

/*
 * Picks the save button text from the shared busy and selected state.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EditBroadcastMembersSaveLabel(
    private val busy: MutableState<Boolean>,
    private val selected: MutableState<Set<Long>>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            when {
                // Saving wins over the count.
                busy.value -> "Saving…"
                // The plural "s" is dropped only for one: 1 gives "Save 1 recipient", 3 gives
                // "Save 3 recipients".
                selected.value.isEmpty() -> "Save (no recipients)"
                else -> "Save ${selected.value.size} recipient${if (selected.value.size == 1) "" else "s"}"
            },
        )
    }
}

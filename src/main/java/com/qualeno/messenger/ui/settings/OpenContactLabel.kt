package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the open-contact [Button]; shows a busy text while [scanBusy] is set. */
private class OpenContactLabel(private val scanBusy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading scanBusy.value subscribes this label, so the text switches whenever scanBusy
        // changes.
        Text(
            if (scanBusy.value) "Looking up…" else "Open contact",
        )
    }
}

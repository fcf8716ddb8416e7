package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.PostButtonLabel(
    busy: MutableState<Boolean>,
    importing: MutableState<Boolean>,
) {
    Text(
        when {
            // busy is checked first, so "Posting…" shows whenever busy and importing are both
            // true.
            readBusy(busy) -> "Posting…"
            readImporting(importing) -> "Wait…"
            else -> "Post"
        },
    )
}

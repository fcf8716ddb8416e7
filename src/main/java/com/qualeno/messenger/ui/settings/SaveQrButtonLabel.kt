package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the save-QR [OutlinedButton]; shows a busy text while [actionBusy] is set. */
private class SaveQrButtonLabel(private val actionBusy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading actionBusy.value here subscribes this label, so the text recomposes whenever the
        // flag changes.
        Text(
            if (actionBusy.value) "Working…" else "Save QR to Photos",
        )
    }
}

package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Top bar action whose text button only opens the reset confirm dialog.
 */
internal class ResetActionContent(private val confirmReset: MutableState<Boolean>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The click action is remembered so it is created only once per composition slot, and
        // TextButton gets the same onClick each time.
        TextButton(
            onClick = remember { ShowResetConfirmAction(confirmReset) },
        ) {
            Text("Reset")
        }
    }
}

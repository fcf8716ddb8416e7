package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddCatalogItemSaveDraftLabel(
    private val saving: MutableState<Boolean>,
    private val createBusyHint: MutableState<String>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        // While saving.value is true, the button shows the busy hint.
        // Otherwise it shows "Save draft".
        Text(
            text =
                if (saving.value) {
                    // "Saving…" is used only when createBusyHint.value
                    // yields null.
                    createBusyHint.value ?: "Saving…"
                } else {
                    "Save draft"
                },
        )
    }
}

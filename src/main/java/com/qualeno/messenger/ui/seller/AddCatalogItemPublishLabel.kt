/*
 * Draws the publish button's text as a RowScope content lambda, so it fits a Button's content
 * slot. Reading saving.value inside invoke makes the label recompose whenever that state flips,
 * which switches it between the busy hint and the idle caption.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddCatalogItemPublishLabel(
    private val saving: MutableState<Boolean>,
    private val createBusyHint: MutableState<String>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        Text(
            text =
                if (saving.value) {
                    // "Publishing…" is used only when
                    // createBusyHint.value yields null.
                    createBusyHint.value ?: "Publishing…"
                } else {
                    "Publish to Market"
                },
        )
    }
}

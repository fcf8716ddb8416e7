/*
 * Button content that shows "…" while the shared busy flag is true and "Search" otherwise, always
 * in white semibold text.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class ServicesHubSearchButtonContent(
    private val searchBusyState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(row: RowScope) {
        Text(
            if (isSearchBusy(searchBusyState)) {
                "…"
            } else {
                "Search"
            },
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * The value is read during composition, so flipping the busy flag recomposes the label.
 */
private fun isSearchBusy(s: MutableState<Boolean>): Boolean = s.value

/*
 * Composable row-content label for the delete-for-me button, showing an ellipsis instead of the
 * text while busy is true.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ChatDeleteForMeLabel(
    private val busy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (busy) "…" else "Delete for me")
    }
}

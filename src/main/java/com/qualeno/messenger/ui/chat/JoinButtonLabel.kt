/*
 * Button content that shows "Joining…" while the shared loading flag is true and "Join group"
 * otherwise, re-reading loading.value so the label follows the flag.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class JoinButtonLabel(
    private val loading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = if (loading.value) {
                "Joining…"
            } else {
                "Join group"
            },
        )
    }
}

/*
 * Gives the share button a label that changes to a progress wording while busyAction is "share".
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChannelInviteDialogShareLabel(
    private val busyAction: MutableState<String?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Any other busy action, or null, shows "Share". Reading the state recomposes the label
        // when it changes.
        Text(if (busyAction(busyAction) == "share") "Sharing…" else "Share")
    }
}

private fun busyAction(busyAction: MutableState<String?>): String? = busyAction.value

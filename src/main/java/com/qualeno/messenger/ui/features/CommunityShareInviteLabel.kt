/*
 * Renders the share-invite button label, showing an ellipsis while inviteBusy is true and "Share
 * invite" otherwise.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CommunityShareInviteLabel(
private val inviteBusy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading the state here makes the label recompose whenever the action changes inviteBusy.
        val isBusy = inviteBusy.value
        val busyLabel = "…"
        val idleLabel = "Share invite"
        Text(
            text = if (isBusy) busyLabel else idleLabel,
        )
    }
}

/*
 * Picks the create button's label from the busy action and the link's state.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChannelInviteDialogCreateLabel(
    private val hasLink: Boolean,
    private val busyAction: MutableState<String?>,
    private val inviteEnabled: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            when {
                // The checks run in order and the first match wins. With busyAction null,
                // inviteEnabled false and hasLink true, the label is "Turn link on".
                busyAction(busyAction) == "enable" -> "Turning on…"
                busyAction(busyAction) == "create" -> "Creating…"
                !isInviteEnabled(inviteEnabled) && hasLink -> "Turn link on"
                else -> "Create invite link"
            },
        )
    }
}

private fun busyAction(busyAction: MutableState<String?>): String? = busyAction.value

/**
 * Internal so that the load-or-create action can read the same flag.
 */
internal fun isInviteEnabled(inviteEnabled: MutableState<Boolean>): Boolean = inviteEnabled.value

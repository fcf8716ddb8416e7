/*
 * Shows a row's remove label, which switches to a progress text while a demotion for that row is
 * running.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.ChannelModeratorsDialogRemoveLabel(
    uid: Long?,
    busyUserId: MutableState<Long?>,
    busyAction: MutableState<String>
) {
    // "Removing…" shows only when busyUserId equals uid and busyAction is exactly "demote"; a null
    // uid also matches a null busyUserId.
    Text(
        if (busyUserId.value == uid && busyAction.value == "demote") "Removing…" else "Remove",
    )
}

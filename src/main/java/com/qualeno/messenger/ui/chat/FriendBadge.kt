/*
 * Shows a small text ellipsis while this peer's friend request is busy, and otherwise shows a 16
 * dp add-friend icon.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun FriendBadge(friendBusyId: Long?, peer: Long) {
    // A null friendBusyId never equals a peer id, so the icon shows when nothing is busy.
    if (friendBusyId == peer) {
        Text("…", style = MaterialTheme.typography.labelSmall)
    } else {
        Icon(
            Icons.Default.PersonAdd,
            contentDescription = "Add friend",
            modifier = Modifier.size(16.dp),
        )
    }
}

/*
 * Looks up whether the current peer has a pending incoming friend request, hands the result to
 * FriendRequestButtons and then shows the shared friend-request note. The pending request and the
 * busy flag are local and reset whenever peerId changes. friendInfo belongs to the caller, so
 * notes written elsewhere also appear here.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.FriendshipDto
import kotlinx.coroutines.CoroutineScope

/**
 * Above the messages of a direct chat: Accept/Reject for a friend request that [peerId] sent and
 * that is still pending ([FriendRequestButtons]), and the latest friend-request note in
 * [friendInfo] (from these buttons or a message row's "Add friend") with a Dismiss button.
 */
@Composable
internal fun ChatFriendRequestBanner(
    deps: ChatScreenDeps,
    scope: CoroutineScope,
    peerId: Long?,
    friendInfo: MutableState<String?>,
) {
    // Keyed on peerId, so switching chats drops the previous peer's request and busy flag.
    val pending = remember(peerId) { mutableStateOf<FriendshipDto?>(null) }
    val busy = remember(peerId) { mutableStateOf(false) }
    // Runs again for each new peerId; without social or without a peer it returns early and
    // pending stays null.
    LaunchedEffect(peerId) {
        val social = deps.social ?: return@LaunchedEffect
        val pid = peerId ?: return@LaunchedEffect
        // A failed fetch also yields null, so errors are not shown. Only a request from this peer
        // with status "pending" and direction "incoming" counts, and the first such one is used.
        pending.value = runCatching { social.friends() }.getOrNull()
            ?.firstOrNull { it.peer?.id == pid && it.status == "pending" && it.direction == "incoming" }
    }
    // Gets the request plus setters for all three states, so accept or reject results flow back
    // into pending, busy and the note.
    FriendRequestButtons(
        deps = deps,
        scope = scope,
        pending = pending.value,
        friendGateBusy = busy.value,
        onFriendGateBusyChange = { busy.value = it },
        onPendingIncomingFriendChange = { pending.value = it },
        onFriendInfoChange = { friendInfo.value = it },
    )
    friendInfo.value?.let { note ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                note,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // Clearing the note removes this row on the next recomposition.
            TextButton(onClick = { friendInfo.value = null }) { Text("Dismiss") }
        }
    }
}

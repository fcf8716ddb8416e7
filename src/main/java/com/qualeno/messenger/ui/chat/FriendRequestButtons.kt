/*
 * Shows an Accept/Reject prompt for an incoming friend request and sends the chosen answer inside
 * the given coroutine scope. The caller owns all state: it passes in the pending request and the
 * busy flag, and it gets changes back through the callbacks. Each click sets busy to true before
 * launching, so both buttons stay disabled until busy is cleared.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendshipDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun FriendRequestButtons(
    deps: ChatScreenDeps,
    scope: CoroutineScope,
    pending: FriendshipDto?,
    friendGateBusy: Boolean,
    onFriendGateBusyChange: (Boolean) -> Unit,
    onPendingIncomingFriendChange: (FriendshipDto?) -> Unit,
    onFriendInfoChange: (String?) -> Unit,
) {
    // When no request is pending, nothing is drawn.
    pending ?: return
    Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
        Text(
            "Friend request — Accept to add them, or Reject.",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // If the request has no id, the click returns early and busy is never set.
            Button(
                onClick = {
                    val fid = pending.id ?: return@Button
                    onFriendGateBusyChange(true)
                    scope.launch {
                        // The busy callback is passed to doAccept, so clearing busy after an
                        // accept is left to that function.
                        doAccept(
                            deps,
                            fid,
                            onPendingIncomingFriendChange,
                            onFriendInfoChange,
                            onFriendGateBusyChange,
                        )
                    }
                },
                enabled = !friendGateBusy,
            ) { Text("Accept") }
            OutlinedButton(
                onClick = {
                    val fid = pending.id ?: return@OutlinedButton
                    onFriendGateBusyChange(true)
                    scope.launch {
                        // runCatching turns any thrown error into the onFailure branch, and
                        // ApiError.message turns it into text for the info line.
                        runCatching {
                            // If deps.social is null, the safe call skips the request and yields
                            // null. That still counts as success, so the request is cleared and
                            // "Request declined." is shown.
                            deps.social?.respondFriend(fid, "rejected")
                        }.fold(
                            onSuccess = {
                                onPendingIncomingFriendChange(null)
                                onFriendInfoChange("Request declined.")
                            },
                            onFailure = { onFriendInfoChange(ApiError.message(it)) },
                        )
                        // Runs after either outcome, which enables the buttons again.
                        onFriendGateBusyChange(false)
                    }
                },
                enabled = !friendGateBusy,
            ) { Text("Reject") }
        }
    }
}

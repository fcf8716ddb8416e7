package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.call.SfuCredentials
import com.qualeno.messenger.call.SfuCredentialsPrefetch
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.ui.theme.GlColors

private suspend fun connectSfu(
    calls: CallRepository,
    call: CallDto,
    mediaMode: String,
    adapter: SfuRoomAdapter,
    onState: (String) -> Unit
) {
    // Without a uuid it returns before reporting any state, so the caller's state stays as it was.
    val cid = call.uuid ?: return
    onState("connecting")
    // Use prefetched credentials when available, otherwise ask the server.
    val creds = SfuCredentialsPrefetch.take(cid) ?: calls.sfuCredentials(cid)
    val token = creds.token
    // A null or blank token stops here with "needs_livekit_keys", so the adapter is never asked to
    // connect.
    if (token.isNullOrBlank()) {
        onState("needs_livekit_keys")
        return
    }
    // Missing fields fall back: provider and adapter to "livekit", room name to the call uuid,
    // identity to an empty string, and mode to the caller's mediaMode.
    adapter.connect(
        SfuCredentials(
            provider = creds.provider ?: "livekit",
            adapter = creds.adapter ?: "livekit",
            url = creds.url,
            wsUrl = creds.wsUrl,
            roomName = creds.roomName ?: cid,
            identity = creds.identity ?: "",
            displayName = creds.displayName,
            token = creds.token,
            mode = creds.mode ?: mediaMode,
            expiresAt = creds.expiresAt
        )
    )
}

@Composable
private fun CallPartialHonestyStrip(
    hint: String,
    showRetry: Boolean,
    retryLabel: String,
    dismissLabel: String,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    showDismiss: Boolean = true
) {
    Spacer(Modifier.height(6.dp))
    Text(
        text = hint,
        style = MaterialTheme.typography.bodySmall,
        color = Color.White.copy(alpha = 0.78f)
    )
    // With neither button shown, the Row is left out and only the spacer and hint remain.
    if (showRetry || showDismiss) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            if (showRetry) {
                TextButton(onClick = onRetry) {
                    Text(retryLabel, color = GlColors.progress)
                }
            }
            if (showDismiss) {
                TextButton(onClick = onDismiss) {
                    Text(dismissLabel, color = Color.White.copy(alpha = 0.85f))
                }
            }
        }
    }
}

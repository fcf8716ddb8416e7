package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ChannelPostDto
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * A followed channel's post in the Updates tab: the channel's name and the post (a tap opens it),
 * Mute for the channel, the reaction bar, and the reaction's cues (in flight, soft warning or
 * error, with Retry and Dismiss).
 */
@Composable
internal fun ChannelUpdatesFeedCard(
    post: ChannelPostDto,
    onOpen: () -> Unit,
    onMute: () -> Unit,
    onReact: ((String) -> Unit)?,
    busy: Boolean,
    busyKind: String?,
    error: String?,
    softWarn: String?,
    onRetry: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).clickable(onClick = onOpen)) {
                Text(
                    post.channel?.name ?: "Channel",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    post.body?.takeIf { it.isNotBlank() } ?: "(media update)",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            TextButton(onClick = onMute) { Text(if (post.channel?.isMuted == true) "Muted" else "Mute") }
        }
        if (onReact != null) {
            ChannelPostReactionsBar(post, onReact, busy = busy)
        }
        if (busy) {
            Text(
                if (busyKind == "remove") "Removing reaction…" else "Reacting…",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        val cue = error ?: softWarn
        if (cue != null) {
            Text(
                cue,
                style = MaterialTheme.typography.labelSmall,
                color = if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                if (onRetry != null) TextButton(onClick = onRetry, enabled = !busy) { Text("Retry") }
                TextButton(onClick = onDismiss) { Text("Dismiss") }
            }
        }
    }
}

/** What a tap on [label] does to a post whose reaction is [current]: "remove", "add" or "change". */
internal fun channelReactBusyKind(label: String, current: String?): String = when {
    label.isBlank() -> "remove"
    current.isNullOrBlank() -> "add"
    else -> "change"
}

/** Whether the server's [updated] post is post [uuid] carrying the reaction [label] asked for (blank: none). */
@OptIn(ExperimentalContracts::class)
internal fun channelReactConfirmed(updated: ChannelPostDto?, uuid: String, label: String): Boolean {
    contract { returns(true) implies (updated != null) }
    return updated != null && updated.uuid == uuid && updated.myReaction.orEmpty() == label.trim()
}

/** The answer came but does not show the reaction of [kind]. */
internal fun channelReactConfirmFailMessage(kind: String): String =
    if (kind == "remove") "Reaction removal not confirmed yet. Pull to refresh." else "Reaction not confirmed yet. Pull to refresh."

/** The request failed while the post is still shown. */
internal fun channelReactSoftFailMessage(kind: String): String =
    if (kind == "remove") "Couldn't remove the reaction. Try again." else "Couldn't send the reaction. Try again."

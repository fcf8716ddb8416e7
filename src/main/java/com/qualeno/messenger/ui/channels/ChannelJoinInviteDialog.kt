/*
 * Shows a dialog that takes a pasted invite link or bare token, reduces it to a token with
 * tokenFrom, and asks ChannelRepository to join, reporting the channel uuid through onJoined. The
 * composable keeps its state in remembered values: the raw text, a busy flag, an error line, a
 * softer warning line and a short-lived flash. runJoin is the one entry point for the Join button,
 * both retry buttons and the auto-join effect. It sets busy before launching, so further calls
 * return at once until the coroutine finishes. extractChannelInviteTokenFromUri does the same
 * channel-segment lookup as tokenFrom but returns null instead of falling back to the raw text.
 */
package com.qualeno.messenger.ui.channels

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Join-by-invite dialog: one field, a busy guard against double submission, dismiss clears the
 * warning rows, a short flash on success. Pass [initialRaw] with [autoJoin] to join as soon as it opens.
 */
@Composable
fun ChannelJoinInviteDialog(
    channels: ChannelRepository,
    onDismiss: () -> Unit,
    onJoined: (uuid: String) -> Unit,
    initialRaw: String? = null,
    autoJoin: Boolean = false,
) {
    val scope = rememberCoroutineScope()
    // Seeded from initialRaw only on first composition, because remember has no key; after that
    // only typing changes it.
    var raw by remember { mutableStateOf(initialRaw.orEmpty()) }
    var busy by remember { mutableStateOf(false) }
    // error outranks softWarn in the layout, and each branch that sets one of them clears the
    // other.
    var error by remember { mutableStateOf<String?>(null) }
    var softWarn by remember { mutableStateOf<String?>(null) }
    // Shown only while both message lines are null, and cleared by the effect below about 1.8
    // seconds after it is set.
    var flash by remember { mutableStateOf<String?>(null) }

    // Clears both message lines but leaves raw and flash alone; used by both Dismiss buttons and
    // at the start of every join attempt.
    fun dismissHonesty() {
        error = null
        softWarn = null
    }

    fun runJoin(fromAuto: Boolean = false) {
        // busy is set synchronously below, before the coroutine starts, so a second tap in the
        // same frame returns here.
        if (busy) return
        val token = tokenFrom(raw)
        // The Join button already needs non-blank trimmed text, so this mainly catches input that
        // trims to something but yields no token.
        if (token.isBlank()) {
            softWarn = "Paste an invite link or token."
            error = null
            return
        }
        busy = true
        dismissHonesty()
        flash = null
        scope.launch {
            // Brief pause before sending the request.
            delay(80)
            // runCatching is used so that a thrown joinInvite failure goes to onFailure instead of
            // escaping the coroutine.
            runCatching { channels.joinInvite(token) }
                .onSuccess { body ->
                    val uuid = body.channel?.uuid
                    // A successful response without a channel uuid is treated as an error: the
                    // server message if it is non-blank, otherwise fixed text, and onJoined is not
                    // called.
                    if (!uuid.isNullOrBlank()) {
                        flash = "Following · opening channel"
                        onJoined(uuid)
                    } else {
                        val msg =
                            body.message?.takeIf { it.isNotBlank() }
                                ?: "Joined, but channel id was missing."
                        error = msg
                        softWarn = null
                    }
                }
                .onFailure { e ->
                    val line =
                        if (fromAuto) {
                            "Couldn't join from this link · invite still shown"
                        } else {
                            "Couldn't join · invite still shown"
                        }
                    // The wording depends on whether the attempt came from the auto-join effect or
                    // from a button.
                    softWarn = line
                    error = null
                    val detail = ApiError.message(e)
                    // A detail such as "Invite has expired" (18 characters) becomes "Invite has
                    // expired · invite still shown". A 5-character detail, or one that already
                    // says "Couldn't join", keeps the default line.
                    if (detail.isNotBlank() && detail.length in 12..72 &&
                        !detail.contains("Couldn't join", true)
                    ) {
                        softWarn = "$detail · invite still shown"
                    }
                }
            // Runs after either branch, which re-enables the field and all buttons.
            busy = false
        }
    }

    // Runs on first composition and again when either key changes. runJoin reads raw, not
    // initialRaw, and its own busy guard also applies.
    LaunchedEffect(initialRaw, autoJoin) {
        if (autoJoin && !initialRaw.isNullOrBlank() && !busy) {
            runJoin(fromAuto = true)
        }
    }

    // Keyed on flash, so each new value restarts the timer. Setting it back to null reruns the
    // effect, which then does nothing.
    LaunchedEffect(flash) {
        if (flash != null) {
            delay(1_800)
            flash = null
        }
    }

    // Back presses and outside taps are ignored while a request is in flight, which matches the
    // disabled Cancel button.
    AlertDialog(
        onDismissRequest = {
            if (!busy) onDismiss()
        },
        confirmButton = {
            TextButton(
                onClick = { runJoin(fromAuto = false) },
                enabled = !busy && raw.trim().isNotEmpty(),
            ) {
                Text(
                    if (busy) "Joining…" else "Join",
                    fontWeight = FontWeight.SemiBold,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
        },
        title = { Text("Join channel") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    "Paste a channel invite link or token to follow. " +
                        "Invite-only channels need a shared link.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = raw,
                    onValueChange = {
                        raw = it
                        error = null
                        softWarn = null
                    },
                    label = { Text("Invite link or token") },
                    placeholder = { Text("https://messenger.example/channel/…") },
                    singleLine = true,
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        val n = raw.trim().length
                        if (!busy && n in 1..5) {
                            // Appears for 1 to 5 trimmed characters while not busy; for example
                            // "abc" (3 characters) shows it, but an empty field does not.
                            Text(
                                "Keep pasting — token length looks short.",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.tertiary,
                            )
                        }
                    },
                )
                if (busy) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.padding(top = 8.dp),
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                        Text(
                            "Joining channel…",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
                // The flash is suppressed whenever either message line is present.
                if (flash != null && error == null && softWarn == null) {
                    Text(
                        flash.orEmpty(),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
                // The warning row is hidden whenever error is set. Its Try again button needs
                // non-empty text, while Retry below needs only that no request is running.
                softWarn?.takeIf { error == null }?.let { w ->
                    Text(
                        w,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.tertiary,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        TextButton(
                            onClick = { runJoin(fromAuto = false) },
                            enabled = !busy && raw.trim().isNotEmpty(),
                        ) { Text("Try again") }
                        TextButton(onClick = { dismissHonesty() }, enabled = !busy) {
                            Text("Dismiss")
                        }
                    }
                }
                error?.let { msg ->
                    Text(
                        msg,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        TextButton(
                            onClick = { runJoin(fromAuto = false) },
                            enabled = !busy,
                        ) { Text("Retry") }
                        TextButton(onClick = { dismissHonesty() }, enabled = !busy) {
                            Text("Dismiss")
                        }
                    }
                }
            }
        },
    )
}

internal fun tokenFrom(s: String): String {
    val t = s.trim()
    if (t.isEmpty()) return ""
    // runCatching is inline, so the returns inside it leave tokenFrom directly; any exception
    // thrown while parsing falls through to the last line.
    runCatching {
        val uri = Uri.parse(t)
        val segs = uri.pathSegments ?: emptyList()
        val channelIdx = segs.indexOfLast { it.equals("channel", ignoreCase = true) }
        if (channelIdx >= 0 && channelIdx + 1 < segs.size) {
            return segs[channelIdx + 1].trim().trimEnd()
        }
        uri.lastPathSegment
            ?.takeIf { it.isNotBlank() && !it.equals("channel", true) }
            ?.let { return it.trim() }
    }
    // Fallback text after the last slash; input with no slash is returned whole after trimming.
    return t.substringAfterLast('/').trim()
}

/** Extracts the invite token that follows a `channel` path segment, or null if there is none. */
fun extractChannelInviteTokenFromUri(raw: String?): String? {
    if (raw.isNullOrBlank()) return null
    return runCatching {
        val uri = Uri.parse(raw)
        val segs = uri.pathSegments ?: emptyList()
        val idx = segs.indexOfLast { it.equals("channel", ignoreCase = true) }
        if (idx >= 0 && idx + 1 < segs.size) {
            segs[idx + 1].trim().trimEnd().takeIf { it.isNotBlank() }
        } else null
    }.getOrNull()
}

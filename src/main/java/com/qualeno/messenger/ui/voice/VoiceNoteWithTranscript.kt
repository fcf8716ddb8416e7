/*
 * Shows a voice note player with its transcript underneath and lets the user ask the chat
 * repository to transcribe the note. Transcript and status start out from the message (its
 * top-level field first, then its payload). Each transcribeVoice result then overwrites them
 * locally, so the view changes at once, and any returned voice message is passed up through
 * onMessageUpdated. The state picks one of four displays: the transcript with Re-transcribe, a
 * pending label, an unavailable or failed label with Try again, or a Transcribe button. One busy
 * flag disables every button while a request runs, and any error shows last with Dismiss.
 */
package com.qualeno.messenger.ui.voice

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.launch

@Composable
fun VoiceNoteWithTranscript(
    message: MessageDto,
    url: String,
    durationMs: Long? = null,
    chat: ChatRepository? = null,
    autoLoad: Boolean = true,
    onRequestDownload: (() -> Unit)? = null,
    onMessageUpdated: ((MessageDto) -> Unit)? = null,
) {
    val context = LocalContext.current
    // When no repository is passed in, it is looked up once from the application container; if the
    // context is not MessengerApp or the lookup throws, runCatching yields null and no
    // transcription button is shown.
    val repo = chat ?: remember {
        runCatching { (context.applicationContext as MessengerApp).container.chatRepository }.getOrNull()
    }
    // Keyed on the uuid and both transcript sources, so a new message whose transcript differs
    // resets this state and drops any value fetched locally; otherwise a fetched value survives
    // recomposition.
    var transcript by remember(message.uuid, message.transcript, message.payload?.transcript) {
        mutableStateOf(message.transcript ?: message.payload?.transcript)
    }
    var status by remember(message.uuid, message.transcriptStatus, message.payload?.transcriptStatus) {
        mutableStateOf(message.transcriptStatus ?: message.payload?.transcriptStatus)
    }
    // busy and error reset only when the uuid changes, not when the transcript or status fields
    // change.
    var busy by remember(message.uuid) { mutableStateOf(false) }
    var error by remember(message.uuid) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        VoiceNotePlayer(
            url = url,
            durationMs = durationMs,
            autoLoad = autoLoad,
            onRequestDownload = onRequestDownload,
        )
        // A transcript that is only whitespace counts as absent, so the status branches below
        // decide what is shown.
        val text = transcript?.trim().orEmpty()
        if (text.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 4.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f),
            )
            // The button is only shown for a non-blank uuid, and the message.uuid!! in the click
            // handler relies on that check.
            if (repo != null && !message.uuid.isNullOrBlank()) {
                TextButton(
                    enabled = !busy,
                    onClick = {
                        busy = true
                        error = null
                        scope.launch {
                            // Only this call passes force = true. The new transcript is taken from
                            // the response, then its voiceMessage, then that message's payload; if
                            // all three are null, the shown transcript is cleared and a status
                            // branch takes over.
                            runCatching { repo.transcribeVoice(message.uuid!!, force = true) }
                                .onSuccess { r ->
                                    transcript = r.transcript
                                        ?: r.voiceMessage?.transcript
                                        ?: r.voiceMessage?.payload?.transcript
                                    status = r.transcriptStatus
                                        ?: r.voiceMessage?.transcriptStatus
                                    // Only an explicit configured == false shows the server
                                    // message here; a null configured clears the error.
                                    error = if (r.configured == false) r.message else null
                                    r.voiceMessage?.let { onMessageUpdated?.invoke(it) }
                                }
                                .onFailure { error = it.message }
                            // Runs after either outcome, so the buttons become enabled again
                            // whether the request succeeded or threw.
                            busy = false
                        }
                    },
                ) { Text(if (busy) "…" else "Re-transcribe") }
            }
        } else if (status == "pending") {
            Spacer(Modifier.height(4.dp))
            Text(
                text = "Transcribing…",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else if (status == "unavailable" || status == "failed") {
            Spacer(Modifier.height(4.dp))
            // The failed text reads transcriptError from the message's payload, not from local
            // state, so it reflects the message passed in.
            Text(
                text = when (status) {
                    "unavailable" -> "Transcription unavailable on this server"
                    else -> message.payload?.transcriptError ?: "Transcription failed"
                },
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (repo != null && !message.uuid.isNullOrBlank()) {
                TextButton(
                    enabled = !busy,
                    onClick = {
                        busy = true
                        error = null
                        scope.launch {
                            runCatching { repo.transcribeVoice(message.uuid!!) }
                                .onSuccess { r ->
                                    transcript = r.transcript
                                        ?: r.voiceMessage?.transcript
                                        ?: r.voiceMessage?.payload?.transcript
                                    status = r.transcriptStatus
                                        ?: r.voiceMessage?.transcriptStatus
                                    // An error is only set while the transcript is still blank:
                                    // either the server reports it is not configured, or it sent
                                    // some message other than "OK".
                                    if (transcript.isNullOrBlank() && r.configured == false) {
                                        error = r.message
                                    } else if (transcript.isNullOrBlank() && r.message != null && r.message != "OK") {
                                        error = r.message
                                    }
                                    r.voiceMessage?.let { onMessageUpdated?.invoke(it) }
                                }
                                .onFailure { error = it.message }
                            busy = false
                        }
                    },
                ) { Text(if (busy) "…" else "Try again") }
            }
        } else if (repo != null && !message.uuid.isNullOrBlank()) {
            TextButton(
                enabled = !busy,
                onClick = {
                    busy = true
                    error = null
                    status = "pending"
                    scope.launch {
                        runCatching { repo.transcribeVoice(message.uuid!!) }
                            .onSuccess { r ->
                                transcript = r.transcript
                                    ?: r.voiceMessage?.transcript
                                    ?: r.voiceMessage?.payload?.transcript
                                // When the response gives no status, one is derived so the view
                                // does not stay pending: a response with transcript "hi" becomes
                                // "done", and one with no transcript becomes "failed", which
                                // brings up Try again.
                                status = r.transcriptStatus
                                    ?: r.voiceMessage?.transcriptStatus
                                    ?: if (!transcript.isNullOrBlank()) "done" else "failed"
                                if (transcript.isNullOrBlank()) {
                                    // When the server reports it is not configured, a default
                                    // message is used if it sent none; otherwise a blank message
                                    // or "OK" gives no error.
                                    error = if (r.configured == false) {
                                        r.message ?: "Speech-to-text is not configured on the server."
                                    } else {
                                        val msg = r.message
                                        if (!msg.isNullOrBlank() && msg != "OK") msg else null
                                    }
                                }
                                r.voiceMessage?.let { onMessageUpdated?.invoke(it) }
                            }
                            .onFailure {
                                // A thrown call also moves the status to failed, so the Try again
                                // branch replaces the pending label.
                                status = "failed"
                                error = it.message
                            }
                        busy = false
                    }
                },
            ) { Text(if (busy) "Transcribing…" else "Transcribe") }
        }
        // The error line appears below whichever branch was shown; its Dismiss button only clears
        // the local error and is disabled while a request runs.
        error?.let {
            Text(
                text = it,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
            )
            TextButton(onClick = { error = null }, enabled = !busy) { Text("Dismiss") }
        }
    }
}

/*
 * Renders four Compose pieces: a multi-step chat transfer dialog, an account PIN dialog, a passkey
 * registration dialog and a banner for a pinned message. Each dialog keeps its own remembered
 * state and runs repository calls on a coroutine scope tied to the composition. A busy flag is set
 * around each call to disable its action buttons, and a failure's message is shown inline while
 * the dialog stays open. On success a dialog either moves to its own next step or calls onChanged
 * and then onDismiss so the caller can refresh and hide it. The banner holds no state; it turns a
 * MessageDto into a one-line preview and forwards taps.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.launch

/**
 * Works as a small state machine on the mode string. From "menu" the user picks "create" or
 * "claim", a successful claim moves to "done", and Back returns to "menu" from "create" or
 * "claim". The text body and the confirm button both branch on the same mode, so each step shows
 * its own content and its own action.
 */
@Composable
fun TransferChatsDialog(
    chat: ChatRepository,
    onDismiss: () -> Unit,
) {
    // A value other than the four listed matches no branch, so the dialog would show an empty body
    // and no confirm button.
    var mode by remember { mutableStateOf("menu") } // menu | create | claim | done
    // A blank code doubles as "not generated yet": the create step shows Generate while it is
    // blank and Close once it is filled. Back does not clear it, so going to "create" again shows
    // the earlier code.
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var claimCode by remember { mutableStateOf("") }
    var qrPayload by remember { mutableStateOf<String?>(null) }
    var expiresAt by remember { mutableStateOf<String?>(null) }
    // Create and claim share this one flag, which disables whichever action button is showing
    // while a request runs and so blocks a second submit.
    var busy by remember { mutableStateOf(false) }
    var claimSummary by remember { mutableStateOf<String?>(null) }
    // Coroutines launched here are cancelled when the dialog leaves composition, for example after
    // onDismiss hides it.
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Transfer chats") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                when (mode) {
                    "menu" -> {
                        Text("Move chats to a new phone without cloud backup.")
                        Spacer(Modifier.height(12.dp))
                        TextButton(
                            onClick = { mode = "create" },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Show code on this phone") }
                        TextButton(
                            onClick = { mode = "claim" },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Enter code from old phone") }
                    }
                    "create" -> {
                        if (code.isBlank()) {
                            Text("Generate a one-time code (valid ~10 minutes).")
                            // Errors only show before a code exists, because a successful generate
                            // clears the error and switches to the code view.
                            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        } else {
                            Text("Share this code on your new phone:", fontWeight = FontWeight.SemiBold)
                            Text(code, style = MaterialTheme.typography.headlineSmall)
                            // The QR payload is shown as small plain text under the code, not
                            // drawn as an image.
                            qrPayload?.let { Spacer(Modifier.height(8.dp)); Text(it, style = MaterialTheme.typography.bodySmall) }
                            expiresAt?.let { Text("Expires: $it", style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                    "claim" -> {
                        Text("Enter the code from your old phone.")
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(
                            value = claimCode,
                            onValueChange = { claimCode = it },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            label = { Text("Transfer code") },
                        )
                        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    }
                    "done" -> {
                        // The fallback covers reaching "done" with no summary, although the claim
                        // path always sets one first.
                        Text(claimSummary ?: "Transfer complete.", fontWeight = FontWeight.Medium)
                    }
                }
            }
        },
        confirmButton = {
            when (mode) {
                "create" -> {
                    if (code.isBlank()) {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    // busy is reset at the end on both outcomes, because
                                    // runCatching turns the failure into a result instead of
                                    // throwing past that reset.
                                    busy = true
                                    error = null
                                    runCatching { chat.createTransferCode() }
                                        .onSuccess {
                                            // If the response has no transfer object, code becomes
                                            // "" through orEmpty, so the screen stays on the
                                            // Generate step and shows no error.
                                            code = it.transfer?.code.orEmpty()
                                            qrPayload = it.transfer?.qrPayload
                                            expiresAt = it.transfer?.expiresAt
                                        }
                                        .onFailure { error = it.message }
                                    busy = false
                                }
                            },
                            enabled = !busy,
                        ) { Text(if (busy) "Generating…" else "Generate") }
                    } else {
                        TextButton(onClick = onDismiss) { Text("Close") }
                    }
                }
                "claim" -> {
                    // Claim is enabled only when idle and at least 6 characters are typed, with no
                    // upper limit and no trimming. "AB12C" (5) keeps it disabled, and "AB12C " (6,
                    // with the trailing space) enables it.
                    TextButton(
                        onClick = {
                            scope.launch {
                                busy = true
                                error = null
                                runCatching { chat.claimTransferCode(claimCode) }
                                    .onSuccess {
                                        // A missing restore object or count reads as 0. For
                                        // example, a response without restore gives "Imported 0
                                        // chat(s) from your backup."
                                        claimSummary = "Imported ${it.restore?.conversations ?: 0} chat(s) from your backup."
                                        mode = "done"
                                    }
                                    .onFailure { error = it.message }
                                busy = false
                            }
                        },
                        enabled = !busy && claimCode.length >= 6,
                    ) { Text(if (busy) "Claiming…" else "Claim") }
                }
                "done" -> TextButton(onClick = onDismiss) { Text("Done") }
                "menu" -> TextButton(onClick = onDismiss) { Text("Close") }
            }
        },
        dismissButton = {
            if (mode != "menu" && mode != "done") {
                // Clearing error here stops a stale failure from one step appearing on the next.
                // The typed claimCode and any generated code are kept.
                TextButton(onClick = { mode = "menu"; error = null }) { Text("Back") }
            }
        },
    )
}

/**
 * hasPin selects between setting and changing a PIN. Setting needs a matching confirmation,
 * changing needs only the new PIN, and removal sends whatever PIN is typed in the single field.
 */
@Composable
fun AccountPinDialog(
    hasPin: Boolean,
    hasRecovery: Boolean = false,
    recoveryHint: String? = null,
    repository: ChatRepository,
    onDismiss: () -> Unit,
    onChanged: () -> Unit,
) {
    var pin by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (hasPin) "Change account PIN" else "Set account PIN") },
        text = {
            Column {
                Text("Extra PIN for sensitive actions (6 digits).")
                // The recovery note shows if either hasRecovery is true or the hint has text. A
                // non-blank hint replaces the default sentence, while hasRecovery=false with hint
                // "  " hides the note entirely.
                if (hasRecovery || !recoveryHint.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = recoveryHint?.takeIf { it.isNotBlank() } ?: "Recovery code is set for this PIN.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("PIN") },
                )
                // The confirmation field appears only when no PIN exists yet, which matches the
                // Save rule that ignores confirm when hasPin is true.
                if (!hasPin) {
                    OutlinedTextField(
                        value = confirm,
                        onValueChange = { confirm = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = { Text("Confirm PIN") },
                    )
                }
                // Failures from both Save and Remove land in this one error line.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            val ok = pin.length == 6 && (hasPin || pin == confirm)
            TextButton(
                onClick = {
                    scope.launch {
                        // Save is enabled only when idle and the PIN is exactly 6 characters, plus
                        // confirm must match when no PIN exists. The length check counts any
                        // characters, so "12345a" passes it.
                        busy = true
                        error = null
                        // onChanged runs before onDismiss, so the caller is told of the change
                        // before the dialog is hidden. On failure the dialog stays open with the
                        // message.
                        runCatching { repository.setAccountPin(pin) }
                            .onSuccess { onChanged(); onDismiss() }
                            .onFailure { error = it.message }
                        busy = false
                    }
                },
                enabled = !busy && ok,
            ) { Text(if (busy) "Saving…" else "Save") }
        },
        dismissButton = {
            if (hasPin) {
                // Remove passes the typed PIN to removeAccountPin and is enabled only when idle
                // and the PIN has exactly 6 characters.
                TextButton(
                    onClick = {
                        scope.launch {
                            busy = true
                            error = null
                            runCatching { repository.removeAccountPin(pin) }
                                .onSuccess { onChanged(); onDismiss() }
                                .onFailure { error = it.message }
                            busy = false
                        }
                    },
                    enabled = !busy && pin.length == 6,
                ) { Text("Remove") }
            } else {
                // With no PIN there is nothing to remove, so the dismiss slot is a plain Cancel.
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
    )
}

/**
 * Registers a passkey under a user-editable label that starts as "This phone". The label is sent
 * as typed with no validation, so a blank label is allowed. existingCount only feeds the
 * explanatory text.
 */
@Composable
fun PasskeyRegisterDialog(
    repository: ChatRepository,
    existingCount: Int,
    onDismiss: () -> Unit,
    onChanged: () -> Unit,
) {
    var label by remember { mutableStateOf("This phone") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add passkey") },
        text = {
            Column {
                Text("Register a passkey for faster sign-in ($existingCount registered).")
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = label,
                    onValueChange = { label = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Label") },
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        busy = true
                        error = null
                        // On success the caller is notified and the dialog closes; on failure the
                        // message shows and the label is kept for a retry.
                        runCatching { repository.registerPasskey(label) }
                            .onSuccess { onChanged(); onDismiss() }
                            .onFailure { error = it.message }
                        busy = false
                    }
                },
                enabled = !busy,
            ) { Text(if (busy) "Registering…" else "Register") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * Shows one pinned message as a tappable strip. pinIndex and pinTotal only change the header text,
 * and busy disables both the tap and the unpin button.
 */
@Composable
fun PinnedMessageBanner(
    message: MessageDto,
    canUnpin: Boolean,
    onTap: () -> Unit,
    onUnpin: () -> Unit,
    pinIndex: Int = 1,
    pinTotal: Int = 1,
    busy: Boolean = false,
) {
    // Media and structured types map to fixed words, with a document using its payload file name
    // when present. Any other type, including unknown ones, uses the body with newlines turned
    // into spaces and cut to 90 characters, so "Hi\nthere" gives "Hi there". A null or blank body
    // falls back to "Pinned message".
    val preview = when (message.type) {
        "image" -> "Photo"
        "video" -> "Video"
        "video_note" -> "Video"
        "voice" -> "Voice message"
        "audio" -> "Voice message"
        "document" -> message.payload?.fileName ?: "Document"
        "poll" -> "Poll"
        "location", "live_location" -> "Location"
        "contact" -> "Contact"
        "sticker" -> "Sticker"
        "event" -> "Event"
        else -> message.body?.replace('\n', ' ')?.take(90)?.ifBlank { "Pinned message" } ?: "Pinned message"
    }
    // With pinIndex 2 and pinTotal 3 the header reads "Pinned · 2 of 3". A total of 1 or less
    // gives the plain header, and the index is not checked against the total.
    val label = if (pinTotal > 1) {
        "Pinned · $pinIndex of $pinTotal"
    } else {
        "Pinned message"
    }
    // The whole strip is the tap target for onTap, not just the text.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !busy, onClick = onTap),
        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f),
        tonalElevation = 0.dp,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(
                Icons.Default.PushPin,
                contentDescription = "Pinned",
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(18.dp),
            )
            // weight(1f) gives the text column all remaining width, which keeps the unpin button
            // at the end; the preview is further held to one line with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(
                    label,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(
                    preview,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // While busy this line reads "Updating…" in place of the tap hint.
                Text(
                    if (busy) "Updating…" else "Tap to jump",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                )
            }
            // When the caller does not allow unpinning, no button is drawn at all, so the strip
            // has no second action.
            if (canUnpin) {
                // The unpin control reuses the PushPin icon at a smaller size and is told apart
                // only by its content description.
                IconButton(onClick = onUnpin, enabled = !busy, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Default.PushPin,
                        contentDescription = "Unpin message",
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }
    }
}

// Reads and writes of the transfer and passkey dialogs' remembered state, as their action and label
// files call them.

internal fun setTransferMode(mode: MutableState<String>, value: String) {
    // Writing value on a Compose MutableState makes every composable that reads it recompose.
    mode.value = value
}

internal fun setTransferError(error: MutableState<String?>, value: String?) {
    error.value = value
}

/**
 * Returns the holder's value at the moment of the call.
 */
internal fun isTransferBusy(busy: MutableState<Boolean>): Boolean = busy.value

internal fun setTransferBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

internal fun setTransferCode(code: MutableState<String>, value: String) {
    code.value = value
}

internal fun setTransferQrPayload(qrPayload: MutableState<String?>, value: String?) {
    qrPayload.value = value
}

internal fun setTransferExpiresAt(expiresAt: MutableState<String?>, value: String?) {
    expiresAt.value = value
}

/**
 * Unlike the dialog's own nullable summary, this holder takes a non-null String.
 */
internal fun setTransferClaimSummary(claimSummary: MutableState<String>, value: String) {
    claimSummary.value = value
}

internal fun setPasskeyLabel(label: MutableState<String>, value: String) {
    label.value = value
}

/**
 * Reads the same kind of Boolean holder as isTransferBusy, returning its value at call time.
 */
internal fun isPasskeyBusy(busy: MutableState<Boolean>): Boolean = busy.value

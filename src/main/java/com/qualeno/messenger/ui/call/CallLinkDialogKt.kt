/*
 * Shows a three-tab dialog that creates call links, resolves and joins a pasted link or code, and
 * lists and revokes the signed-in user's own links, all through CallRepository. All state lives in
 * remembered Compose variables, and every repository call runs in a coroutine from
 * rememberCoroutineScope inside runCatching, so a failure becomes error text rather than a thrown
 * exception. The busy flag gates buttons and dismissal, busyPhase picks the progress label, and
 * lastRetry records which action the Retry button repeats. A successful join dismisses the dialog
 * first and then passes the call id, token, media mode and an auto-accept flag to onJoinedCall.
 */
package com.qualeno.messenger.ui.call

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.widget.Toast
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
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.launch

/**
 * Dialog for creating, joining and managing call links.
 */
@Composable
fun CallLinkDialog(
    calls: CallRepository,
    initialJoinToken: String? = null,
    onDismiss: () -> Unit,
    onJoinedCall: (callId: String, token: String, mediaMode: String, autoAccept: Boolean) -> Unit,
) {
    // Tab index: 0 is Create, 1 is Join, anything else is My links; a non-blank incoming token
    // opens straight on Join.
    var tab by remember { mutableStateOf(if (!initialJoinToken.isNullOrBlank()) 1 else 0) }
    // Sent to createCallLink as-is; the Create tab only ever sets "audio" or "video".
    var mediaMode by remember { mutableStateOf("audio") }
    // Link kind for createCallLink; the Create tab sets only "direct" (labelled 1:1) or "open".
    var kind by remember { mutableStateOf("direct") }
    var joinInput by remember { mutableStateOf(initialJoinToken ?: "") }
    // While true, action buttons are disabled, the Join field is locked, and tapping outside the
    // dialog or pressing Cancel does nothing.
    var busy by remember { mutableStateOf(false) }
    // Drives the progress label and the Join button text; it is also set when busy is false, such
    // as during a background refreshMine.
    var busyPhase by remember { mutableStateOf(CallLinksHonesty.Phase.IDLE) }
    // Splits the Join phase in two: false while the token is being resolved ("Checking…"), true
    // while joinCallLink runs ("Connecting…").
    var joinConnecting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    // Link returned by the last successful create in this dialog; cleared before each new create
    // and after it is revoked.
    var created by remember { mutableStateOf<CallLinkDto?>(null) }
    // Last resolved link on the Join tab; any edit to the input clears it so a stale status line
    // is not shown.
    var preview by remember { mutableStateOf<CallLinkDto?>(null) }
    var myLinks by remember { mutableStateOf<List<CallLinkDto>>(emptyList()) }
    // Stays false until the first successful myCallLinks load, so the My links tab shows a loading
    // message until then and retries the load when the tab is opened.
    var mineLoaded by remember { mutableStateOf(false) }
    // Makes sure the incoming token is auto-joined at most once, even if the effect below runs
    // again.
    var autoJoinTried by remember { mutableStateOf(false) }
    // One of "create", "join", "mine" or "revoke"; the Retry button only handles the first three,
    // so after a failed revoke it just clears the messages.
    var lastRetry by remember { mutableStateOf("join") }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // Reloads the links created by the signed-in user; showBusy also blocks the dialog while loading.
    fun refreshMine(showBusy: Boolean = false) {
        // Runs in its own coroutine, so a caller that invokes it from an onSuccess block carries
        // on without waiting for the list to arrive.
        scope.launch {
            if (showBusy) busy = true
            // Set even when showBusy is false, so the spinner row still appears during a
            // background load while the buttons stay enabled.
            busyPhase = CallLinksHonesty.Phase.LOAD_MINE
            runCatching { calls.myCallLinks() }
                .onSuccess {
                    myLinks = it
                    mineLoaded = true
                }.onFailure {
                    error = CallLinksHonesty.honestApiError("My links", it)
                    // A failed load only arms Retry for "mine" when the user is looking at My
                    // links; otherwise the previous retry target is kept.
                    if (tab == 2) lastRetry = "mine"
                }
            busyPhase = CallLinksHonesty.Phase.IDLE
            if (showBusy) busy = false
        }
    }

    // Previews the link behind the token and joins it when it is joinable.
    fun doJoin(token: String) {
        // Runs two requests in order: resolveCallLink to look the token up, then joinCallLink only
        // if the link reports joinable == true.
        scope.launch {
            busy = true
            // Clears old messages before the request so a stale error or banner is not shown next
            // to the new result.
            error = null
            lastRetry = "join"
            info = null
            busyPhase = CallLinksHonesty.Phase.JOIN
            // A null lookup result is turned into an exception here, so "not found" reaches the
            // same onFailure branch and shows as "Preview: …".
            runCatching { calls.resolveCallLink(token.trim()) ?: error("Call link not found") }
                .onSuccess { link ->
                    preview = link
                    // The banner is set for every resolved link, so a link that is not joinable
                    // still explains why instead of failing silently.
                    info = CallLinksHonesty.statusBannerText(link)
                    // Only an explicit true joins; false or null stops after the preview with
                    // nothing else happening.
                    if (link.joinable == true) {
                        busyPhase = CallLinksHonesty.Phase.JOIN
                        joinConnecting = true
                        // Uses the token returned by the lookup rather than the raw input, so a
                        // pasted full link is joined by its resolved token.
                        runCatching { calls.joinCallLink(link.token.orEmpty()) }
                            .onSuccess { result ->
                                onDismiss()
                                // Dismisses before handing off. Example: call uuid "c1", link
                                // mediaMode "video", result mediaMode null, status "ringing" gives
                                // ("c1", token, "video", true); if both media modes are null,
                                // "audio" is used.
                                onJoinedCall(result.call?.uuid.orEmpty(), link.token.orEmpty(), result.call?.mediaMode ?: link.mediaMode ?: "audio", result.call?.status == "ringing")
                            }
                            .onFailure { err ->
                                error = CallLinksHonesty.honestApiError("Join", err)
                            }
                    }
                }
                .onFailure {
                    error = CallLinksHonesty.honestApiError("Preview", it)
                }
            // Reset after both success and failure; a successful join has already dismissed the
            // dialog by this point.
            busy = false
            joinConnecting = false
            busyPhase = CallLinksHonesty.Phase.IDLE
        }
    }

    // Loads My links once when the dialog first appears, without blocking the dialog.
    LaunchedEffect(Unit) { refreshMine() }

    // Keyed on the token so a new value re-runs the effect, but autoJoinTried limits the automatic
    // join to the first non-blank token.
    LaunchedEffect(initialJoinToken) {
        if (!initialJoinToken.isNullOrBlank() && !autoJoinTried) {
            autoJoinTried = true
            tab = 1
            joinInput = initialJoinToken
            // Same path as pressing Join, so the Retry target becomes "join" and the preview
            // banner shows.
            doJoin(initialJoinToken)
        }
    }

    // Tapping outside is ignored while busy so an in-flight request cannot lose its dialog.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text("Call links") },
        text = {
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Switching tabs clears error and info so a message from one tab does not appear
                // on another.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = tab == 0,
                        onClick = { tab = 0; error = null; info = null },
                        label = { Text("Create") },
                    )
                    FilterChip(
                        selected = tab == 1,
                        onClick = { tab = 1; error = null; info = null },
                        label = { Text("Join") },
                    )
                    FilterChip(
                        selected = tab == 2,
                        onClick = {
                            tab = 2
                            error = null
                            info = null
                            if (!mineLoaded) refreshMine()
                        },
                        label = { Text("My links") },
                    )
                }

                error?.let { msg ->
                    Text(msg, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    // The Retry and Dismiss row appears only for messages that linksHonestyFailed
                    // accepts, and never during a request.
                    if (CallLinksHonesty.linksHonestyFailed(msg) && !busy) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            TextButton(
                                enabled = !busy,
                                onClick = {
                                    error = null
                                    info = null
                                    when (lastRetry) {
                                        "create" -> scope.launch {
                                            busy = true
                                            busyPhase = CallLinksHonesty.Phase.CREATE
                                            runCatching { calls.createCallLink(mediaMode = mediaMode, kind = kind) }
                                                .onSuccess { created = it; info = CallLinksHonesty.createLinkLabel(it); refreshMine() }
                                                .onFailure { error = CallLinksHonesty.honestApiError("Create link", it) }
                                            busy = false
                                            busyPhase = CallLinksHonesty.Phase.IDLE
                                        }
                                        "join" -> doJoin(joinInput.trim())
                                        "mine" -> refreshMine(true)
                                        else -> { }
                                    }
                                },
                            ) { Text("Retry") }
                            // Only hides the message; lastRetry is unchanged, so a later failure
                            // retries the same action.
                            TextButton(onClick = { error = null }) { Text("Dismiss") }
                        }
                    }
                }
                info?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }

                // The phase check keeps the spinner visible during a background refreshMine, when
                // busy is still false.
                if (busy || busyPhase == CallLinksHonesty.Phase.LOAD_MINE) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        Text(CallLinksHonesty.busyLabel(busyPhase), style = MaterialTheme.typography.labelMedium)
                    }
                }

                when (tab) {
                    0 -> {
                        Text(
                            "Create a link to share. Guests who open it (signed in) will ring you.",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text("Call type", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Voice and Video cards act as a single choice: each writes its value
                            // into the shared mediaMode.
                            CallTypeCard("Voice", Icons.Filled.Call, mediaMode == "audio", Modifier.weight(1f)) {
                                mediaMode = "audio"
                            }
                            CallTypeCard("Video", Icons.Filled.Videocam, mediaMode == "video", Modifier.weight(1f)) {
                                mediaMode = "video"
                            }
                        }
                        Text("Who can join", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilterChip(
                                selected = kind == "direct",
                                onClick = { kind = "direct" },
                                label = { Text("1:1") },
                            )
                            FilterChip(
                                selected = kind == "open",
                                onClick = { kind = "open" },
                                label = { Text("Open") },
                            )
                        }
                        // The help text follows the selected kind; any value other than "direct"
                        // shows the Open wording.
                        Text(
                            if (kind == "direct") {
                                "1:1 — one guest at a time. If you’re already on that link call, others see “in use”."
                            } else {
                                "Open — guests can try again if you’re busy on another call."
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        created?.let { link ->
                            Spacer(Modifier.height(4.dp))
                            Text("Ready to share", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
                            // A null or blank URL falls back to showing the raw token.
                            Text(
                                link.url.orEmpty().ifBlank { "Token: ${link.token}" },
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                statusLine(link),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Share and Copy are disabled when the link has no URL, because
                                // both send link.url only.
                                Button(
                                    enabled = !busy && !link.url.isNullOrBlank(),
                                    onClick = {
                                        val send = Intent(Intent.ACTION_SEND).apply {
                                            type = "text/plain"
                                            putExtra(Intent.EXTRA_TEXT, link.url)
                                        }
                                        ctx.startActivity(Intent.createChooser(send, null))
                                    },
                                ) { Text("Share") }
                                OutlinedButton(
                                    enabled = !busy && !link.url.isNullOrBlank(),
                                    onClick = {
                                        val cm = ctx.getSystemService(ClipboardManager::class.java)
                                        cm?.setPrimaryClip(ClipData.newPlainText("Call link", link.url))
                                        Toast.makeText(ctx, "Link copied", Toast.LENGTH_SHORT).show()
                                    },
                                ) { Text("Copy") }
                            }
                            // Revoke is offered only while the server reports the created link as
                            // joinable.
                            if (link.joinable == true) {
                                TextButton(
                                    enabled = !busy,
                                    onClick = {
                                        scope.launch {
                                            busy = true
                                            busyPhase = CallLinksHonesty.Phase.REVOKE
                                            runCatching { calls.revokeCallLink(link.token.orEmpty()) }
                                                .onSuccess { created = null; info = "Link revoked."; refreshMine() }
                                                .onFailure { error = CallLinksHonesty.honestApiError("Revoke", it) }
                                            busy = false
                                            busyPhase = CallLinksHonesty.Phase.IDLE
                                        }
                                    },
                                ) { Text("Revoke") }
                            }
                        }
                    }
                    1 -> {
                        Text(
                            "Paste a calls.example/m/call/… link, callapp://call/…, or just the code.",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Locked while busy so the input cannot change in the middle of a lookup
                        // or join.
                        OutlinedTextField(
                            value = joinInput,
                            onValueChange = {
                                joinInput = it
                                error = null
                                info = null
                                preview = null
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                            label = { Text("Link or code") },
                            placeholder = { Text("Paste here") },
                            singleLine = true,
                        )
                        preview?.let { p ->
                            Text(
                                statusLine(p),
                                color = if (p.joinable == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    else -> {
                        // The loading text covers both the first load and any later background
                        // reload.
                        if (!mineLoaded || busyPhase == CallLinksHonesty.Phase.LOAD_MINE) {
                            Text(
                                "Loading your links…",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else if (myLinks.isEmpty()) {
                            Text(CallLinksHonesty.softTip(emptyMine = true), style = MaterialTheme.typography.bodySmall)
                        } else {
                            Text(
                                "Active links you created. Revoke to stop new joins.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // Each row shows media type, badge, a kind, expiry and optional
                            // join-count summary, the URL or token, and its actions.
                            myLinks.forEach { link ->
                                Column(Modifier.padding(vertical = 6.dp)) {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(
                                            if (link.mediaMode == "video") "Video" else "Voice",
                                            fontWeight = FontWeight.Medium,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                        LinkStatusBadge(link)
                                    }
                                    Text(
                                        buildString {
                                            // Any kind other than "open" is labelled as a 1:1
                                            // link.
                                            append(if (link.kind == "open") "Open link" else "1:1 link")
                                            append(" · ")
                                            append(linkExpiryLabel(link))
                                            // The join count is appended only when
                                            // linkJoinCountLabel returns a value, so the summary
                                            // may have two or three parts.
                                            linkJoinCountLabel(link)?.let {
                                                append(" · "); append(it)
                                            }
                                        },
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                    Text(
                                        link.url ?: "…/${link.token}",
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                        // Share, Copy and Revoke appear only for joinable links;
                                        // other rows show a "Not joinable" notice instead.
                                        if (link.joinable == true) {
                                            TextButton(
                                                enabled = !busy,
                                                onClick = {
                                                    val send = Intent(Intent.ACTION_SEND).apply {
                                                        type = "text/plain"
                                                        // Falls back to the token when there is no URL, so
                                                        // Share works here even for a link with no URL.
                                                        putExtra(Intent.EXTRA_TEXT, link.url ?: link.token)
                                                    }
                                                    ctx.startActivity(Intent.createChooser(send, null))
                                                },
                                            ) { Text("Share") }
                                            TextButton(
                                                enabled = !busy,
                                                onClick = {
                                                    val clip = link.url ?: link.token
                                                    val cm = ctx.getSystemService(ClipboardManager::class.java)
                                                    cm?.setPrimaryClip(ClipData.newPlainText("Call link", clip))
                                                    Toast.makeText(ctx, "Link copied", Toast.LENGTH_SHORT).show()
                                                },
                                            ) { Text("Copy") }
                                            TextButton(
                                                enabled = !busy,
                                                onClick = {
                                                    scope.launch {
                                                        busy = true
                                                        busyPhase = CallLinksHonesty.Phase.REVOKE
                                                        // There is no "revoke" branch in Retry, so a failed
                                                        // revoke can only be redone from the list itself.
                                                        lastRetry = "revoke"
                                                        runCatching { calls.revokeCallLink(link.token.orEmpty()) }
                                                            .onSuccess { refreshMine(); info = "Link revoked." }
                                                            .onFailure { error = CallLinksHonesty.honestApiError("Revoke", it) }
                                                        busy = false
                                                        busyPhase = CallLinksHonesty.Phase.IDLE
                                                    }
                                                },
                                            ) { Text("Revoke") }
                                        } else {
                                            Text(
                                                "Not joinable",
                                                color = MaterialTheme.colorScheme.error,
                                                style = MaterialTheme.typography.labelSmall,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
        },
        confirmButton = {
            when (tab) {
                // Each tab has its own confirm button: Create, Join, or Close on My links.
                0 -> Button(
                    enabled = !busy,
                    onClick = {
                        error = null
                        info = null
                        created = null
                        lastRetry = "create"
                        scope.launch {
                            busy = true
                            busyPhase = CallLinksHonesty.Phase.CREATE
                            runCatching { calls.createCallLink(mediaMode = mediaMode, kind = kind) }
                                .onSuccess {
                                    created = it
                                    info = CallLinksHonesty.createLinkLabel(it)
                                    // After a successful create, Retry no longer targets create;
                                    // it would repeat a join with the current input.
                                    lastRetry = "join"
                                    // Keeps My links in step with the new link without blocking
                                    // the dialog.
                                    refreshMine()
                                }
                                .onFailure { error = CallLinksHonesty.honestApiError("Create link", it) }
                            busy = false
                            busyPhase = CallLinksHonesty.Phase.IDLE
                        }
                    },
                ) {
                    // Reads created, so the label changes once a link exists in this dialog.
                    Text(CallLinksHonesty.createLinkLabel(created))
                }
                1 -> Button(
                    enabled = !busy && joinInput.isNotBlank(),
                    onClick = {
                        error = null
                        doJoin(joinInput.trim())
                    },
                ) {
                    Text(
                        when {
                            // Phase JOIN without joinConnecting means the token is still being
                            // resolved.
                            busy && busyPhase == CallLinksHonesty.Phase.JOIN && !joinConnecting -> "Checking…"
                            busy && busyPhase == CallLinksHonesty.Phase.JOIN && joinConnecting -> "Connecting…"
                            else -> "Join"
                        },
                    )
                }
                else -> TextButton(onClick = onDismiss) {
                    Text("Close")
                }
            }
        },
        dismissButton = {
            TextButton(enabled = !busy, onClick = onDismiss) { Text("Cancel") }
        },
    )
}

/**
 * Prefixes the action name to the humanized error, giving text in the form "Join: " followed by
 * what humanize returns.
 */
private fun CallLinksHonesty.honestApiError(action: String, error: Throwable): String = "$action: ${humanize(error)}"

/**
 * Joinable links get their status line; for false or null, note(link) supplies the text instead.
 */
private fun CallLinksHonesty.statusBannerText(link: CallLinkDto): String =
    if (link.joinable == true) statusLine(link) else note(link)

/**
 * Null means nothing has been created in this dialog yet; any link switches the text to the
 * "create another" wording.
 */
private fun CallLinksHonesty.createLinkLabel(link: CallLinkDto?): String =
    if (link == null) "Create & share" else "Link created — create another"

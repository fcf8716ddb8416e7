/*
 * Implements the call link dialog: the user creates a shareable call link with an expiry, media
 * mode and optional label, pages through their own links, revokes them, and joins a call by
 * pasting a link or code. CallLinkDialog holds all state in remembered MutableStates and changes
 * it through local functions, each of which launches a coroutine on the composition scope against
 * the CallRepository. Create, join and revoke share one busy flag and phase, which disable the
 * buttons until the coroutine ends. Every local action stores its name in a shared action state,
 * so Retry can repeat it. Top-level doCreate, doJoin, refreshMine and retryLinksHonesty follow the
 * same steps with the states passed in, and pure helpers build status text and pull a token out of
 * pasted text.
 */
package com.qualeno.messenger.ui.call

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.ui.theme.GlColors
import java.time.Instant
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.vector.ImageVector

// Top-level helpers of the call link dialog: reads and writes of the dialog's observable state,
// and the actions that refresh the user's links, share or copy a link, and create a new one.
private var MutableState<Int>.tabValue: Int
    get() = value
    set(value) {
        this.value = value
    }

private val MutableState<String>.mediaModeValue: String
    get() = value

private val MutableState<String>.kindValue: String
    get() = value

private val MutableState<String>.linkInputValue: String
    get() = value

/**
 * Writable because doCreate and doJoin set it to true before launching and back to false when
 * their coroutine finishes.
 */
private var MutableState<Boolean>.isBusy: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private val MutableState<CallLinksHonesty.Phase>.busyPhaseValue: CallLinksHonesty.Phase
    get() = value

private val MutableState<String?>.errorValue: String?
    get() = value

private val MutableState<String?>.infoValue: String?
    get() = value

private val MutableState<CallLinkDto?>.createdValue: CallLinkDto?
    get() = value

private val MutableState<CallLinkDto?>.selectedLinkValue: CallLinkDto?
    get() = value

private val MutableState<List<CallLinkDto>>.myLinksValue: List<CallLinkDto>
    get() = value

private var MutableState<Boolean>.mineLoaded: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isSaving: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private val MutableState<String>.lastRetryValue: String
    get() = value

/**
 * Clears only the error message; info, busy state and the remembered retry action stay as they
 * are.
 */
internal fun dismissLinksHonesty(establishError: MutableState<String?>) {
    setError(establishError, null)
}

@Suppress("FunctionName")
internal fun refreshMine(
    scope: CoroutineScope,
    lastRetry: MutableState<in String>,
    busyPhase: MutableState<CallLinksHonesty.Phase>,
    calls: CallRepository,
    myLinks: MutableState<List<CallLinkDto>>,
    mineLoaded: MutableState<Boolean>,
    tab: MutableState<Int>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    showBusy: Boolean = false,
    reload: Boolean = true,
) {
    // With reload false the call has no effect, and lastRetry is not touched.
    if (!reload) return
    setLastRetry(lastRetry, "mine")
    scope.launch {
        // The LOAD_MINE phase is shown only when asked for, as it is on a retry; the refresh after
        // a create runs without it.
        if (showBusy) setBusyPhase(busyPhase, CallLinksHonesty.Phase.LOAD_MINE)
        runCatching { calls.myCallLinks() }
            .onSuccess { list ->
                setMyLinks(myLinks, list)
                // mineLoaded is set on both success and failure, so a screen waiting on it stops
                // waiting even when the load failed.
                mineLoaded.mineLoaded = true
            }
            .onFailure {
                mineLoaded.mineLoaded = true
                // A load error is shown only while tab 2 is selected, so a background refresh from
                // another tab fails silently.
                if (tab.tabValue == 2) {
                    setError(error, CallLinksHonesty.humanize(it))
                }
            }
        // The phase goes back to IDLE only if it is still LOAD_MINE and no create or join is busy,
        // so an action started during the load keeps its own phase.
        if (showBusy && busyPhase.busyPhaseValue == CallLinksHonesty.Phase.LOAD_MINE && !busy.isBusy) {
            setBusyPhase(busyPhase, CallLinksHonesty.Phase.IDLE)
        }
    }
}

/**
 * Opens the system share sheet with a fixed subject and a message that wraps the URL.
 */
internal fun Context.shareUrl(url: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, "QualeNo call link")
        putExtra(
            Intent.EXTRA_TEXT,
            "Join my QualeNo call:\n$url\n\nOpen the link while signed in to ring me.",
        )
    }
    // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context such as the
    // application context the dialog passes in. Without it Android throws when starting from such
    // a context.
    startActivity(
        Intent.createChooser(send, "Share call link").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/**
 * Puts the URL on the clipboard as plain text and confirms it with a short toast.
 */
internal fun Context.copyUrl(url: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("call link", url))
    Toast.makeText(this, "Link copied", Toast.LENGTH_SHORT).show()
}

@Suppress("FunctionName")
internal fun doCreate(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    lastRetry: MutableState<in String>,
    busyPhase: MutableState<CallLinksHonesty.Phase>,
    info: MutableState<String?>,
    calls: CallRepository,
    mediaMode: MutableState<String>,
    kind: MutableState<String>,
    created: MutableState<CallLinkDto?>,
    context: Context,
    myLinks: MutableState<List<CallLinkDto>>,
    mineLoaded: MutableState<Boolean>,
    tab: MutableState<Int>,
) {
    // A second tap while busy only shows a message; the running request is left alone.
    if (busy.isBusy) {
        setError(error, "Still creating call link…")
        return
    }
    // Recorded before the request starts, so retryLinksHonesty can repeat a create that fails.
    setLastRetry(lastRetry, "create")
    busy.isBusy = true
    setBusyPhase(busyPhase, CallLinksHonesty.Phase.CREATE)
    setError(error, null)
    setInfo(info, null)
    scope.launch {
        runCatching { calls.createCallLink(mediaMode.mediaModeValue, kind = kind.kindValue) }
            .onSuccess { dto ->
                setCreated(created, dto)
                // The link counts as empty only when both url and token are blank. Without a url
                // the share sheet is skipped, but an info message is still shown.
                if (dto?.url.isNullOrBlank() && dto?.token.isNullOrBlank()) {
                    setError(error, "Link created but URL is empty — try again.")
                    setInfo(info, null)
                } else {
                    setInfo(info, "Link created — share it so others can ring you.")
                    dto?.url?.let { context.shareUrl(it) }
                }
                // Refresh the user's links without the busy indicator.
                refreshMine(
                    scope,
                    lastRetry,
                    busyPhase,
                    calls,
                    myLinks,
                    mineLoaded,
                    tab,
                    error,
                    busy,
                )
            }
            .onFailure { setError(error, CallLinksHonesty.humanize(it)) }
        // Runs once the create request ends. The list refresh it started runs in its own coroutine
        // and may still be loading.
        busy.isBusy = false
        setBusyPhase(busyPhase, CallLinksHonesty.Phase.IDLE)
    }
}

/** Resolves the pasted link or code, then joins it when the server reports it joinable. */
internal fun doJoin(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    lastRetry: MutableState<in String>,
    info: MutableState<String?>,
    busyPhase: MutableState<CallLinksHonesty.Phase>,
    calls: CallRepository,
    preview: MutableState<CallLinkDto?>,
    onJoinedCall: (String, String, String, Boolean) -> Unit,
    onDismiss: () -> Unit,
    input: String,
) {
    // Same guard as doCreate: while busy, only a message is shown.
    if (busy.isBusy) {
        setError(error, "Still joining…")
        return
    }
    setLastRetry(lastRetry, "join")
    // An input from which no token can be extracted is rejected before any network call.
    val token = extractCallLinkToken(input)
    if (token.isBlank()) {
        setError(error, "Paste a full call link or the code from the end of the URL.")
        return
    }
    busy.isBusy = true
    setBusyPhase(busyPhase, CallLinksHonesty.Phase.JOIN)
    setError(error, null)
    setInfo(info, null)
    scope.launch {
        runCatching {
            val link = calls.resolveCallLink(token)
            // The resolved link is shown as a preview even when the join is then refused.
            preview.value = link
            // error() here is Kotlin's standard function and throws IllegalStateException;
            // runCatching catches it, so the note reaches the user through onFailure and
            // joinCallLink is never called. An exception from resolveCallLink also skips the join.
            if (link != null && link.joinable != true) error(CallLinksHonesty.note(link))
            calls.joinCallLink(token)
        }.onSuccess { res ->
            val call = res.call
            // A result without a call uuid means no call was placed. The server message is shown,
            // or HOST_OWN when it sent none.
            if (call?.uuid.isNullOrBlank()) {
                setInfo(info, res.message ?: CallLinksHonesty.HOST_OWN)
            } else {
                // The dialog is dismissed before the callback receives conversation uuid, call
                // uuid, display name and whether the media mode is video.
                onDismiss()
                onJoinedCall(
                    call?.conversationUuid.orEmpty(),
                    call?.uuid.orEmpty(),
                    res.callLink?.createdByName ?: call?.callee?.name ?: "Call link",
                    (call?.mediaMode ?: res.callLink?.mediaMode) == "video",
                )
            }
        }.onFailure { setError(error, CallLinksHonesty.humanize(it)) }
        busy.isBusy = false
        setBusyPhase(busyPhase, CallLinksHonesty.Phase.IDLE)
    }
}

/** Retry of the last failed link action: create again, reload the list, or join again. */
internal fun retryLinksHonesty(
    busy: MutableState<Boolean>,
    busyPhase: MutableState<CallLinksHonesty.Phase>,
    error: MutableState<String?>,
    lastRetry: MutableState<String>,
    scope: CoroutineScope,
    info: MutableState<String?>,
    calls: CallRepository,
    mediaMode: MutableState<String>,
    kind: MutableState<String>,
    created: MutableState<CallLinkDto?>,
    context: Context,
    myLinks: MutableState<List<CallLinkDto>>,
    mineLoaded: MutableState<Boolean>,
    tab: MutableState<Int>,
    joinInput: MutableState<String>,
    preview: MutableState<CallLinkDto?>,
    onJoinedCall: (String, String, String, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Any value other than "create" or "mine", including one never set, retries the join with the
    // current text in joinInput.
    when (lastRetry.lastRetryValue) {
        "create" -> doCreate(scope, busy, error, lastRetry, busyPhase, info, calls, mediaMode, kind, created, context, myLinks, mineLoaded, tab)
        "mine" -> refreshMine(scope, lastRetry, busyPhase, calls, myLinks, mineLoaded, tab, error, busy, showBusy = true)
        else -> doJoin(scope, busy, error, lastRetry, info, busyPhase, calls, preview, onJoinedCall, onDismiss, joinInput.linkInputValue)
    }
}

/**
 * Single-assignment setters shared by the top-level actions, so each state change is a named step.
 */
private fun setError(error: MutableState<String?>, value: String?) { error.value = value }

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }

private fun setLastRetry(lastRetry: MutableState<in String>, value: String) { lastRetry.value = value }

private fun setBusyPhase(busyPhase: MutableState<CallLinksHonesty.Phase>, value: CallLinksHonesty.Phase) { busyPhase.value = value }

private fun setMyLinks(myLinks: MutableState<List<CallLinkDto>>, value: List<CallLinkDto>) { myLinks.value = value }

private fun setCreated(created: MutableState<CallLinkDto?>, value: CallLinkDto?) { created.value = value }

@Composable
fun CallLinkDialog(
    myContactId: String,
    onJoinedCall: (callUuid: String, peerName: String?, mediaMode: String?, youAreCaller: Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    // The application context outlives the dialog and is what the share and copy helpers receive.
    val context = LocalContext.current.applicationContext
    // The cast requires the running Application to be MessengerApp; any other class throws
    // ClassCastException here.
    val repository = remember(context, myContactId) { (context as MessengerApp).container.callRepository }
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val linkInput = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Null until the first create, join or revoke, so the retry message for it falls into the else
    // branch.
    val busyPhase = remember { mutableStateOf<CallLinksHonesty.Phase?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    // Name of the last action ("join", "mine", "create" or "revoke"); the Retry button uses it to
    // pick what to repeat.
    val action = remember { mutableStateOf<String?>(null) }
    val createdLink = remember { mutableStateOf<CallLinkDto?>(null) }
    val preview = remember { mutableStateOf<CallLinkDto?>(null) }
    val draftMode = remember { mutableStateOf("audio") }
    // The default has to be one of the expiry chip options, or no chip shows as selected.
    val draftExpiry = remember { mutableStateOf("24h") }
    val draftNote = remember { mutableStateOf("") }
    val myLinks = remember { mutableStateOf<List<CallLinkDto>>(emptyList()) }
    // Kept apart from busy, so the list can load while a create or join is running.
    val loadingMine = remember { mutableStateOf(false) }
    // 0 means no page loaded yet; the first load asks for page 1.
    val minePage = remember { mutableStateOf(0) }

    // Shadows the top-level doJoin inside the composable and works on the remembered states
    // directly.
    fun doJoin(raw: String) {
        if (busy.value) {
            error.value = "Still joining…"
            return
        }
        action.value = "join"
        val token = extractCallLinkToken(raw)
        if (token.isBlank()) {
            error.value = "Paste a full call link or the code from the end of the URL."
            // Unlike the top-level version, the info line is also cleared, so a stale success
            // message does not stay next to the error.
            info.value = null
            return
        }
        busy.value = true
        busyPhase.value = CallLinksHonesty.Phase.JOIN
        error.value = null
        info.value = null
        scope.launch {
            // Non-blocking preview — never swallow join because resolve errored.
            val linkInfo = runCatching { repository.resolveCallLink(token) }.getOrNull()
            preview.value = linkInfo
            // A resolve failure leaves linkInfo null and the join still goes ahead. Only a link that
            // resolved with joinable not exactly true stops here, so a resolved link with a null
            // joinable is also refused.
            if (linkInfo != null && linkInfo.joinable != true) {
                error.value = CallLinksHonesty.note(linkInfo)
                busy.value = false
                busyPhase.value = CallLinksHonesty.Phase.IDLE
                // Busy and phase are reset here by hand because the return skips the reset at the
                // end of the coroutine.
                return@launch
            }
            runCatching { repository.joinCallLink(token) }
                .onSuccess { res ->
                    val uuid = res.call?.uuid
                    // res.call is checked for null separately so the smart cast allows
                    // res.call.mediaMode and the other fields below without safe calls.
                    if (res.call != null && !uuid.isNullOrBlank()) {
                        // Arguments: call uuid, peer name (link creator, then callee, then caller,
                        // then "Call link"), media mode defaulting to "audio", and caller role
                        // unless the server says "callee". A null role therefore counts as the
                        // caller.
                        onJoinedCall(
                            uuid,
                            res.callLink?.createdByName ?: res.call.callee?.name ?: res.call.caller?.name ?: "Call link",
                            res.call.mediaMode ?: res.callLink?.mediaMode ?: "audio",
                            res.role != "callee"
                        )
                        // The callback runs before the dialog is dismissed.
                        onDismiss()
                    } else {
                        info.value = res.message
                            ?: "This is your link. Share it — when someone joins, you’ll get an incoming call."
                        error.value = null
                        // The preview switches to the link from the join response when there is
                        // one, and otherwise keeps the resolved link.
                        preview.value = res.callLink ?: linkInfo
                    }
                }
                .onFailure {
                    error.value = CallLinksHonesty.humanize(it)
                }
            busy.value = false
            busyPhase.value = CallLinksHonesty.Phase.IDLE
        }
    }

    // Must stay above doCreate and doRevoke: Kotlin local functions can only be called after their
    // declaration.
    fun refreshMine(reset: Boolean) {
        // A load already running makes this a no-op, including the refresh after a create or a
        // failed revoke.
        if (loadingMine.value) return
        action.value = "mine"
        // Example: with pages 1 and 2 loaded, minePage is 2, "Load more" asks for 3 and appends
        // it, while reset asks for 1 and replaces the list.
        val nextPage = if (reset) 1 else minePage.value + 1
        loadingMine.value = true
        scope.launch {
            runCatching { repository.myCallLinks(nextPage) }
                .onSuccess { page ->
                    myLinks.value = if (reset) page else (myLinks.value + page)
                    // The page just loaded becomes the current one.
                    minePage.value = nextPage
                }
                .onFailure { error.value = it.message ?: "Unable to load your call links." }
            loadingMine.value = false
        }
    }

    // Declared after refreshMine and doJoin so it can call the first and retryLinksHonesty can
    // call it.
    fun doCreate() {
        if (busy.value) {
            error.value = "Still creating call link…"
            return
        }
        action.value = "create"
        busy.value = true
        busyPhase.value = CallLinksHonesty.Phase.CREATE
        error.value = null
        info.value = null
        // The previous link card is hidden at once, so a failed create does not keep showing the
        // old link.
        createdLink.value = null
        scope.launch {
            runCatching {
                repository.createCallLink(
                    mediaMode = draftMode.value,
                    expiresIn = draftExpiry.value,
                    note = draftNote.value.trim().ifBlank { null }
                )
            }.onSuccess { created ->
                createdLink.value = created
                preview.value = created
                info.value = "Your call link is ready. Share it — when someone joins, you’ll get an incoming call."
                // The new URL is copied to the clipboard right away; a null or blank URL is
                // skipped quietly.
                copyCallLink(context, created?.url)
                // Reloads from page 1 so the new link appears in the list; skipped if a load is
                // already running.
                refreshMine(reset = true)
            }.onFailure {
                error.value = CallLinksHonesty.humanize(it)
            }
            busy.value = false
            busyPhase.value = CallLinksHonesty.Phase.IDLE
        }
    }

    // While busy, only the message for the running phase is shown. A null, IDLE or LOAD_MINE phase
    // gets the join message.
    fun retryLinksHonesty() {
        if (busy.value) {
            error.value = when (busyPhase.value) {
                CallLinksHonesty.Phase.CREATE -> "Still creating call link…"
                CallLinksHonesty.Phase.JOIN -> "Still joining…"
                CallLinksHonesty.Phase.REVOKE -> "Still revoking…"
                else -> "Still joining…"
            }
            return
        }
        // Any action other than "create" or "mine", including "revoke" and null, re-runs the join
        // with the field text, or asks for input when it is blank.
        when (action.value) {
            "create" -> doCreate()
            "mine" -> refreshMine(reset = true)
            else -> {
                if (linkInput.value.isBlank()) {
                    error.value = "Paste a full call link or the code from the end of the URL."
                } else {
                    doJoin(linkInput.value)
                }
            }
        }
    }

    // The argument is a link token; the created link, the preview and the list entries are matched
    // on their token field.
    fun doRevoke(linkUuid: String) {
        if (busy.value) {
            error.value = "Still revoking…"
            return
        }
        action.value = "revoke"
        busy.value = true
        busyPhase.value = CallLinksHonesty.Phase.REVOKE
        error.value = null
        info.value = null
        scope.launch {
            runCatching { repository.revokeCallLink(linkUuid) }
                .onSuccess {
                    val dto = it
                    // The created card and the preview switch to the returned link only when they
                    // show the revoked token, so their status badges update.
                    if (createdLink.value?.token == linkUuid) createdLink.value = dto
                    if (preview.value?.token == linkUuid) preview.value = dto
                    // mapNotNull swaps the matching entry for the returned link, so the row
                    // updates in place; a null result would remove it instead.
                    myLinks.value = myLinks.value.mapNotNull { link -> if (link.token == linkUuid) dto else link }
                    info.value = "Call link revoked — it can no longer be joined."
                }
                .onFailure {
                    error.value = CallLinksHonesty.humanize(it)
                    // After a failure the list is reloaded from page 1, so it shows the server's
                    // current state.
                    refreshMine(reset = true)
                }
            busy.value = false
            busyPhase.value = CallLinksHonesty.Phase.IDLE
        }
    }

    // Close is the only button; tapping outside or pressing back also calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Call links") },
        text =
            {
                Column(
                    modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 520.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    Text(
                        "Create a reusable link friends can join, or paste one to join instead of dialing a contact. " +
                            "When anyone uses your link you’ll get a normal incoming-call prompt.",
                        style = MaterialTheme.typography.bodySmall
                    )
                    OutlinedTextField(
                        value = draftNote.value,
                        onValueChange = { draftNote.value = it },
                        label = { Text("Optional label") },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp)
                    )
                    Text("Expires", style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 8.dp))
                    // Chip values go to createCallLink as they are; only their labels differ, with
                    // "none" shown as Never.
                    ChipRow(
                        options = listOf("15m", "1h", "24h", "7d", "none"),
                        selected = draftExpiry.value,
                        onSelect = { draftExpiry.value = it },
                        labelFor = { if (it == "none") "Never" else it }
                    )
                    Text(
                        "Media (caller preference — upgrade any time in-call)",
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                    ChipRow(
                        options = listOf("audio", "video"),
                        selected = draftMode.value,
                        onSelect = { draftMode.value = it },
                        labelFor = { if (it == "video") "Video" else "Audio" }
                    )
                    // Disabled during any busy phase, but the label reads "Creating…" only for the
                    // CREATE phase.
                    Button(
                        onClick = { doCreate() },
                        enabled = !busy.value,
                        modifier = Modifier.padding(top = 12.dp)
                    ) { Text(if (busy.value && busyPhase.value == CallLinksHonesty.Phase.CREATE) "Creating…" else "Create call link") }

                    // The error row appears only while error is non-null, and every action clears
                    // it when it starts.
                    error.value?.let {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                it,
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.weight(1f)
                            )
                            // The "mine" branch skips the busy check in retryLinksHonesty, so a
                            // list reload can be retried while a create or join is running.
                            TextButton(
                                enabled = !busy.value,
                                onClick = {
                                    when (action.value) {
                                        "mine" -> refreshMine(reset = true)
                                        else -> retryLinksHonesty()
                                    }
                                }
                            ) { Text("Retry") }
                        }
                    }
                    info.value?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }

                    // The card shows the most recent link from a create, or its revoked version
                    // after a revoke.
                    createdLink.value?.let { link ->
                        Spacer(Modifier.height(4.dp))
                        Text(link.url.orEmpty(), style = MaterialTheme.typography.bodySmall, maxLines = 3)
                        Text(LinkPolicy.QR_PAYLOAD_NOTE, style = MaterialTheme.typography.labelSmall)
                        Row {
                            TextButton(onClick = { copyCallLink(context, link.url) }) { Text("Copy link") }
                            TextButton(onClick = { shareCallLink(context, link) }) { Text("Share") }
                            TextButton(onClick = { openCallLinkQrOnWebIfAllowed(uriHandler, link.url) }) { Text("QR (web)") }
                            // An empty token is passed on when the link has none.
                            TextButton(enabled = !busy.value, onClick = { doRevoke(link.token.orEmpty()) }) { Text("Revoke") }
                        }
                    }

                    Column(modifier = Modifier.padding(top = 2.dp)) {
                        Text("Your call links", style = MaterialTheme.typography.labelSmall)
                        TextButton(
                            onClick = { refreshMine(reset = true) },
                            enabled = !loadingMine.value
                        ) { Text(if (loadingMine.value) "Loading…" else "Load call links") }
                        // Rows come from myLinks in list order, which is the order the pages were
                        // appended.
                        myLinks.value.forEach { link ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(vertical = 2.dp)
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(link.mediaMode + " · " + link.token, style = MaterialTheme.typography.bodySmall)
                                    Text(statusLine(link), style = MaterialTheme.typography.labelSmall)
                                }
                                TextButton(onClick = { copyCallLink(context, link.url) }) { Text("Copy") }
                                // Share is disabled only when joinable is exactly false; a null
                                // joinable still allows it.
                                TextButton(
                                    enabled = !busy.value && link.joinable != false,
                                    onClick = { shareCallLink(context, link) }
                                ) { Text("Share") }
                                TextButton(onClick = { openCallLinkQrOnWebIfAllowed(uriHandler, link.url) }) { Text("QR") }
                                // Revoke is hidden for links reported as not joinable, under the
                                // same exactly-false rule.
                                if (link.joinable != false) {
                                    TextButton(enabled = !busy.value, onClick = { doRevoke(link.token.orEmpty()) }) { Text("Revoke") }
                                }
                            }
                        }
                        // "Load more" is shown when the list is non-empty and its size is a
                        // multiple of 25. Example: 50 links show it, 37 do not, and a last page of
                        // exactly 25 shows it once more.
                        myLinks.value.lastOrNull()?.let { last ->
                            if ((myLinks.value.size % 25) == 0) {
                                TextButton(
                                    onClick = { refreshMine(reset = false) },
                                    enabled = !loadingMine.value
                                ) { Text("Load more") }
                            }
                        }
                    }

                    Text(
                        "Join by code or link",
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                    // Any edit clears the preview, so it never describes a link other than the one
                    // typed.
                    OutlinedTextField(
                        value = linkInput.value,
                        onValueChange = {
                            linkInput.value = it
                            preview.value = null
                        },
                        label = { Text("Call link") },
                        placeholder = { Text("https://…/call/…") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The preview comes from resolve or join and shows creator name, badge, status
                    // line, note and the open or 1:1 policy text.
                    preview.value?.let { link ->
                        Text(link.createdByName ?: "Call link", style = MaterialTheme.typography.bodyMedium)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            LinkStatusBadge(link)
                            Text(
                                " · ${statusLine(link)}",
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(start = 6.dp)
                            )
                        }
                        val note = link.note
                        if (!note.isNullOrBlank()) Text(note, style = MaterialTheme.typography.labelSmall)
                        // The policy text depends only on the link's kind.
                        Text(linkPolicyCopy(link, linkInput.value), style = MaterialTheme.typography.bodySmall)
                    }
                    // Sends the text as typed; doJoin extracts and validates the token.
                    Button(
                        onClick = { doJoin(linkInput.value) },
                        enabled = !busy.value,
                        modifier = Modifier.padding(top = 8.dp)
                    ) {
                        Text(
                            if (busy.value && busyPhase.value == CallLinksHonesty.Phase.JOIN) "Joining…" else "Join call"
                        )
                    }
                }
            }
    )
}

/**
 * Example: an active link with 3h left, two joins and a note gives "Active · Expires in 3h · 2
 * joined · <note>". Notes are cut to their first 80 characters.
 */
internal fun statusLine(link: CallLinkDto): String {
    val parts = mutableListOf<String>()
    // Same label as the badge.
    parts.add(linkStatusLabel(link))
    parts.add(linkExpiryLabel(link))
    linkJoinCountLabel(link)?.let { parts.add(it) }
    link.note?.takeIf { it.isNotBlank() }?.let { parts.add(it.take(80)) }
    return parts.joinToString(" · ")
}

/**
 * Revoked wins over everything: a "revoked" status in any case, or any non-blank revokedAt. After
 * that, only joinable exactly false means Expired; null or true counts as Active.
 */
private fun linkStatusLabel(link: CallLinkDto): String {
    if (link.status.equals("revoked", ignoreCase = true) || !link.revokedAt.isNullOrBlank()) {
        return "Revoked"
    }
    return if (link.joinable == false) "Expired" else "Active"
}

/**
 * Uses the same order of checks as linkStatusLabel, so the badge color always matches its text.
 */
private fun linkStatusColor(link: CallLinkDto): Color {
    if (link.status.equals("revoked", ignoreCase = true) || !link.revokedAt.isNullOrBlank()) {
        return GlColors.Danger
    }
    return if (link.joinable == false) GlColors.Warning else GlColors.Success
}

/**
 * expiresAt must be an ISO-8601 instant that Instant.parse accepts; anything else is labelled "No
 * expiry".
 */
internal fun linkExpiryLabel(link: CallLinkDto): String {
    val expiresAt = link.expiresAt
    if (!expiresAt.isNullOrBlank()) {
        // An unparseable timestamp falls through to "No expiry".
        val remainingMs = runCatching {
            Instant.parse(expiresAt).toEpochMilli() - Instant.now().toEpochMilli()
        }.getOrNull()
        if (remainingMs != null) {
            if (remainingMs <= 0L) return "Expired"
            // Integer division rounds down. Example: 90 minutes left gives hours 1 and "Expires in
            // 1h"; 77 hours gives 77 / 24 = 3 and "Expires in 3d".
            val minutes = remainingMs / 60000
            if (minutes < 1L) return "Expires in under a minute"
            if (minutes < 60L) return "Expires in ${minutes}m"
            val hours = minutes / 60
            if (hours < 24L) return "Expires in ${hours}h"
            return "Expires in ${hours / 24}d"
        }
    }
    return "No expiry"
}

internal fun linkJoinCountLabel(link: CallLinkDto): String? {
    // Null and zero both give null, so statusLine leaves the part out.
    val count = link.joinCount ?: 0
    return if (count > 0) "$count joined" else null
}

/**
 * Draws the status label as a pill with a 14% fill and a 35% border in the status color.
 */
@Composable
internal fun LinkStatusBadge(link: CallLinkDto) {
    val color = linkStatusColor(link)
    Text(
        linkStatusLabel(link),
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.14f))
            .border(1.dp, color.copy(alpha = 0.35f), RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * Single selection by string equality: the chip whose option equals selected is highlighted, and a
 * value matching no option highlights none.
 */
@Composable
private fun ChipRow(
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    labelFor: (String) -> String,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = selected == option,
                onClick = { onSelect(option) },
                label = { Text(labelFor(option)) },
            )
        }
    }
}

private object LinkPolicy {
    const val QR_PAYLOAD_NOTE = "The QR code holds this same link."
}

/**
 * A null or blank URL is ignored without a toast.
 */
private fun copyCallLink(context: Context, url: String?) {
    if (!url.isNullOrBlank()) context.copyUrl(url)
}

/**
 * Shares only a non-blank URL; otherwise the tap does nothing.
 */
private fun shareCallLink(context: Context, link: CallLinkDto) {
    link.url?.takeIf { it.isNotBlank() }?.let { context.shareUrl(it) }
}

private fun openCallLinkQrOnWebIfAllowed(uriHandler: UriHandler, url: String?) {
    if (!url.isNullOrBlank() && url.startsWith("https://")) uriHandler.openUri(url)
}

/**
 * Any kind other than "open", including null, gets the 1:1 text; the input argument plays no part.
 */
private fun linkPolicyCopy(link: CallLinkDto, input: String): String =
    if (link.kind == "open") {
        "Open — guests can try again if the host is busy on another call."
    } else {
        "1:1 — one guest at a time. If the host is already on that link call, others see “in use”."
    }

/**
 * A selectable tile with an icon above a label. When selected it uses the primary color with a 2dp
 * border, otherwise the outline color with a 1dp border; the whole tile calls onClick.
 */
@Composable
internal fun CallTypeCard(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val primary = MaterialTheme.colorScheme.primary
    val borderColor = if (selected) primary else MaterialTheme.colorScheme.outline
    val bgColor = if (selected) primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = modifier
            .clip(shape)
            .background(bgColor)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = borderColor,
                shape = shape,
            )
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
    ) {
        androidx.compose.material3.Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(26.dp),
            tint = if (selected) primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = label,
            color = if (selected) primary else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** Friendly human-readable error mapper. */
fun humanizeCallLinkError(throwable: Throwable): String = CallLinksHonesty.humanize(throwable)

/**
 * Input without a slash or "://" is taken as a bare code. If parsing as a URI yields nothing, the
 * text after the last slash is used, and the result is lowercased and filtered. Example:
 * "AbC-123?x=1" becomes "abc-123". isLetterOrDigit also keeps non-ASCII letters and digits.
 */
fun extractCallLinkToken(raw: String): String {
    val text = raw.trim()
    if (text.isBlank()) return ""
    if (text.contains("://") || text.contains('/')) {
        extractCallLinkTokenFromUri(text)?.let { return it }
    }
    return text
        .substringAfterLast('/')
        .substringBefore('?')
        .substringBefore('#')
        .lowercase()
        .filter { it.isLetterOrDigit() || it == '_' || it == '-' }
}

// Tries the "token" query parameter, then the segment after the last "call", then the last segment.
fun extractCallLinkTokenFromUri(uriString: String?): String? {
    // Null or blank input returns null, so the caller falls back to its own extraction.
    if (uriString.isNullOrBlank()) return null
    val uri = Uri.parse(uriString)
    // A non-blank token query parameter wins and is only lowercased, without the format check
    // applied to path segments.
    uri.getQueryParameter("token")?.takeIf { it.isNotBlank() }?.let { return it.lowercase() }
    val segments = uri.pathSegments.orEmpty().map { it.lowercase() }
    // lastIndexOf picks the last "call" segment. Example: a path "/call/AbCdEf12" gives ["call",
    // "abcdef12"], and the segment after it is returned.
    val callIndex = segments.lastIndexOf("call")
    if (callIndex >= 0 && callIndex + 1 < segments.size) {
        val next = segments[callIndex + 1]
        // Only 6 to 64 characters of lowercase letters, digits, underscore or hyphen count as a
        // token.
        if (next.matches(Regex("[a-z0-9_-]{6,64}"))) return next
    }
    val last = uri.lastPathSegment
        ?.lowercase()
        ?.takeIf { it.isNotBlank() && it != "call" && it != "m" }
    if (last != null && last.matches(Regex("[a-z0-9_-]{6,64}"))) return last
    return null
}

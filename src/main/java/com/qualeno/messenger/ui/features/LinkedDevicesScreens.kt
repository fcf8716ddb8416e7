/*
 * Builds the linked-devices screen in Compose. It loads the account's sessions and push devices
 * from FeaturesRepository and shows a link code as a QR dialog with a countdown that ticks once
 * per second. It also lets the user claim a code that is typed in or read from a camera or gallery
 * image. A successful claim runs a companion sync: it makes sure this device has an E2EE identity
 * key, tries to publish it, and pulls ratchet sessions through CompanionSessionSync. All screen
 * state is remembered Compose state, and each action launches on the composition's coroutine
 * scope, writes an error or a banner, and reloads the list. Top-level helpers below repeat the
 * reload, scan and sync steps over MutableState holders passed in, and two classes run the
 * push-revoke and session-revoke steps as suspend functions.
 */
package com.qualeno.messenger.ui.features

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Laptop
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.crypto.CompanionSessionSync
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.LinkedDeviceDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.ui.util.QrBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * State is remembered, so it survives recomposition but resets when the screen leaves composition.
 * api is needed only for companion sync, which returns at once when api is null, so claiming a
 * code still completes without it.
 */
@Composable
fun LinkedDevicesScreen(
    features: FeaturesRepository,
    tokenStore: TokenStore? = null,
    api: MessengerApi? = null,
    onBack: () -> Unit,
) {
    // Holds the full server list; it is split by kind into sessions and push devices each time the
    // screen is drawn.
    var devices by remember { mutableStateOf<List<LinkedDeviceDto>>(emptyList()) }
    var hint by remember { mutableStateOf<String?>(null) }
    var linkCode by remember { mutableStateOf<String?>(null) }
    var qrPayload by remember { mutableStateOf<String?>(null) }
    var expiresAt by remember { mutableStateOf<String?>(null) }
    // Seconds left on the current link code, as reported by the server and then lowered by the
    // countdown effect. 0 means unknown or expired, and the QR dialog then shows the expiresAt
    // text instead of the countdown.
    var ttlRemaining by remember { mutableIntStateOf(0) }
    var error by remember { mutableStateOf<String?>(null) }
    // Success messages are drawn in the primary colour, below error. Both can show at once,
    // because setting one does not clear the other unless a step does so explicitly.
    var banner by remember { mutableStateOf<String?>(null) }
    var showQr by remember { mutableStateOf(false) }
    var showClaim by remember { mutableStateOf(false) }
    var claimCode by remember { mutableStateOf("") }
    // True while a claim request runs. It disables both dialog buttons and blocks outside-tap
    // dismissal, so the claim dialog cannot close part way through a claim.
    var claimBusy by remember { mutableStateOf(false) }
    var syncingCompanion by remember { mutableStateOf(false) }
    var linking by remember { mutableStateOf(false) }
    var logoutOthersConfirm by remember { mutableStateOf(false) }
    // Non-null while the sign-out confirmation is open, and holds the session that will be
    // revoked.
    var revokeConfirm by remember { mutableStateOf<LinkedDeviceDto?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered without keys, so one pair of stores is built per screen entry and reused by every
    // sync.
    val e2eeKeyStore = remember { E2eeKeyStore(context) }
    val e2eeRatchetStore = remember { E2eeRatchetStore(context) }

    // Launches the reload and returns at once, so a caller that runs refresh() and then other
    // steps does not wait for the list. On success every link field is overwritten, including
    // ttlRemaining, which restarts the countdown. On failure the earlier values stay on screen and
    // only error changes.
    fun refresh() {
        scope.launch {
            runCatching { features.linkedDevices() }
                .onSuccess {
                    devices = it.devices
                    hint = it.linkHint
                    linkCode = it.linkCode
                    // An inline payload takes priority over the URL form. When both are null, the
                    // QR dialog falls back to the bare link code.
                    qrPayload = it.qrPayload ?: it.qrPayloadUrl
                    expiresAt = it.linkExpiresAt
                    ttlRemaining = it.linkTtlRemainingSeconds ?: 0
                    error = null
                }
                .onFailure { error = ApiError.message(it) }
        }
    }

    // Suspends until the sync finishes. ensureKeyPair runs first so an identity key exists before
    // publishing. A failed publish is swallowed, so the session pull still runs. The peer-key
    // lookup passed to pullAndApply returns null for any peer whose keys cannot be fetched or are
    // missing.
    suspend fun runCompanionSync() {
        val messengerApi = api ?: return
        syncingCompanion = true
        val (_, identityKeyB64) = e2eeKeyStore.ensureKeyPair()
        runCatching { e2eeKeyStore.publishIfNeeded(messengerApi) }
        val sync = CompanionSessionSync.pullAndApply(
            messengerApi,
            e2eeRatchetStore,
            identityKeyB64,
            { peerId: Long ->
                runCatching { messengerApi.peerKeys(peerId).keys?.identityKey }.getOrNull()
            },
        )
        // For example, 3 applied out of 5 fetched gives "Linked — synced 3/5 E2EE sessions". When
        // sync.error is set, that text is shown instead.
        banner = if (sync.error != null) {
            "Linked — session sync: ${sync.error}"
        } else {
            "Linked — synced ${sync.applied}/${sync.fetched} E2EE sessions"
        }
        syncingCompanion = false
    }

    // Keyed on Unit, so the first load runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { refresh() }

    // Counts the link code's lifetime down once per second while the QR dialog is open.
    LaunchedEffect(showQr, ttlRemaining) {
        // Both values are keys, so each decrement restarts this effect. The old loop is cancelled
        // after its single step, and a fresh effect continues, for example 90, 89, 88, down to 0.
        // Closing the dialog stops the countdown, and reopening it resumes from the current value.
        if (!showQr || ttlRemaining <= 0) return@LaunchedEffect
        while (ttlRemaining > 0 && showQr) {
            delay(1000)
            ttlRemaining -= 1
        }
    }

    // A scan never links by itself: it fills the claim dialog with the normalized code and opens
    // it, leaving Sign in to the user. A null or blank decode sets the error and leaves the dialog
    // closed. Calls from the two launchers resolve to this local function, not to the top-level
    // one with the same name.
    fun applyScannedPayload(payload: String?) {
        val text = payload?.trim().orEmpty()
        if (text.isBlank()) {
            error = "No QR code found in that image"
            return
        }
        claimCode = normalizeLinkInput(text)
        showClaim = true
        error = null
        banner = "QR code scanned — confirm to link"
    }

    // A cancelled pick delivers a null uri and does nothing.
    val pickQrFromGallery = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // An exception while opening or decoding the stream, a null stream, or an image that
            // does not decode all give null here. That null then ends in the "No QR code found"
            // error.
            val bitmap = try {
                context.contentResolver.openInputStream(uri)?.use { stream ->
                    BitmapFactory.decodeStream(stream)
                }
            } catch (_: Exception) {
                null
            }
            applyScannedPayload(bitmap?.let { QrBitmap.decode(it) })
        }
    }

    // TakePicturePreview returns a small in-memory bitmap rather than a saved file. A cancelled
    // capture gives null and is ignored.
    val scanQrWithCamera = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicturePreview(),
    ) { bitmap: Bitmap? ->
        if (bitmap == null) return@rememberLauncherForActivityResult
        applyScannedPayload(QrBitmap.decode(bitmap))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Linked devices") },
                navigationIcon = { TextButton(onClick = onBack) { Text("Back") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The error line stays until a later step clears it, for example a successful refresh
            // or scan.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            banner?.let { text ->
                Text(text, color = MaterialTheme.colorScheme.primary)
            }
            // Shown for as long as runCompanionSync is between its start and end flags.
            if (syncingCompanion) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                Text("Syncing companion sessions…", style = MaterialTheme.typography.bodySmall)
            }
            Text(
                "Use QualeNo on other phones. Messages stay end-to-end encrypted; " +
                    "each linked session can decrypt with its own device keys.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Fetches the list again only to get fresh link fields, and opens the QR dialog only
            // on success; devices and hint are not updated here. linking disables the button until
            // the request returns, whether it succeeds or fails.
            Button(
                onClick = {
                    scope.launch {
                        linking = true
                        runCatching { features.linkedDevices() }
                            .onSuccess {
                                linkCode = it.linkCode
                                qrPayload = it.qrPayload ?: it.qrPayloadUrl
                                expiresAt = it.linkExpiresAt
                                ttlRemaining = it.linkTtlRemainingSeconds ?: 0
                                showQr = true
                            }
                            .onFailure { error = ApiError.message(it) }
                        linking = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !linking,
            ) { Text(if (linking) "Preparing link…" else "Link a device") }
            // Opens the claim dialog with an empty field, whatever was typed or scanned before.
            OutlinedButton(
                onClick = {
                    claimCode = ""
                    showClaim = true
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Enter link code") }
            OutlinedButton(
                onClick = { scanQrWithCamera.launch(null) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Scan QR with camera") }
            OutlinedButton(
                onClick = { pickQrFromGallery.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Scan QR from gallery") }
            // Kinds are matched exactly, so a device whose kind is null or anything else appears
            // in neither section.
            val sessions = devices.filter { it.kind == "session" }
            val pushDevices = devices.filter { it.kind == "push" }
            // Enabled only when at least one session is not marked current; a null isCurrent
            // counts as not current.
            OutlinedButton(
                onClick = { logoutOthersConfirm = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = sessions.any { it.isCurrent != true },
            ) { Text("Sign out other sessions") }
            hint?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            Text("Active sessions", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            if (sessions.isEmpty()) {
                Text("Only this device is signed in.", style = MaterialTheme.typography.bodySmall)
            } else {
                sessions.forEach { dto ->
                    LinkedDeviceRow(dto) { revokeConfirm = dto }
                }
            }
            if (pushDevices.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text("Push devices", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // Push devices are revoked on tap with no confirmation dialog, unlike sessions,
                // and success only reloads the list without a banner.
                pushDevices.forEach { dto ->
                    LinkedDeviceRow(dto) {
                        scope.launch {
                            runCatching { features.revokeDevice(dto.id!!, "push") }
                                .onSuccess { refresh() }
                                .onFailure { error = ApiError.message(it) }
                        }
                    }
                }
            }
        }
    }

    // Sign in needs at least 4 characters after trimming. For example, " ab1 " trims to 3
    // characters and leaves the button disabled.
    if (showClaim) {
        AlertDialog(
            onDismissRequest = { if (!claimBusy) showClaim = false },
            title = { Text("Link with code") },
            text = {
                Column {
                    Text(
                        "Type the code shown on the other device to sign in here as a companion.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = claimCode,
                        onValueChange = { claimCode = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Link code") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        claimBusy = true
                        scope.launch {
                            // The code is trimmed again when it is sent, so spaces typed around it
                            // never reach the server.
                            runCatching {
                                val code = claimCode.trim()
                                features.claimLinkCode(code)
                            }.onSuccess {
                                showClaim = false
                                claimCode = ""
                                // Sync runs only after a successful claim. refresh() is launched
                                // only after sync returns, so the list reloads after the sync
                                // banner has been set.
                                runCompanionSync()
                                refresh()
                            }.onFailure { error = ApiError.message(it) }
                            // Reset on both paths. After a failure the dialog stays open, with the
                            // error shown on the screen behind it.
                            claimBusy = false
                        }
                    },
                    enabled = !claimBusy && claimCode.trim().length >= 4,
                ) { Text(if (claimBusy) "Signing in…" else "Sign in") }
            },
            dismissButton = {
                TextButton(onClick = { showClaim = false }, enabled = !claimBusy) { Text("Cancel") }
            },
        )
    }

    // Open while revokeConfirm holds a device. It closes once the request ends, whether it
    // succeeded or failed.
    revokeConfirm?.let { device ->
        AlertDialog(
            onDismissRequest = { revokeConfirm = null },
            title = { Text("Sign out device?") },
            text = {
                Text("“${device.name ?: "Device"}” will be signed out remotely. It must link again to reconnect.")
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // On success the banner is set and a reload is launched; the
                            // confirmation clears afterwards on every path.
                            runCatching { features.revokeDevice(device.id!!, "session") }
                                .onSuccess {
                                    banner = "Device signed out"
                                    refresh()
                                }
                                .onFailure { error = ApiError.message(it) }
                            revokeConfirm = null
                        }
                    },
                ) { Text("Sign out") }
            },
            dismissButton = {
                TextButton(onClick = { revokeConfirm = null }) { Text("Cancel") }
            },
        )
    }

    if (logoutOthersConfirm) {
        AlertDialog(
            onDismissRequest = { logoutOthersConfirm = false },
            title = { Text("Sign out other sessions?") },
            text = { Text("Sign out all other sessions?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The dialog closes only after the request returns. A banner and a
                            // reload follow success only.
                            runCatching { features.logoutOtherSessions() }
                                .onSuccess {
                                    banner = "Other sessions signed out"
                                    refresh()
                                }
                                .onFailure { error = ApiError.message(it) }
                            logoutOthersConfirm = false
                        }
                    },
                ) { Text("Sign out") }
            },
            dismissButton = {
                TextButton(onClick = { logoutOthersConfirm = false }) { Text("Cancel") }
            },
        )
    }

    if (showQr) {
        // Encodes qrPayload when present, otherwise the link code itself. When both are missing,
        // the payload is blank and no QR image is drawn.
        val payload = qrPayload ?: linkCode.orEmpty()
        // Keyed on payload, so the bitmap is encoded once per payload and not again on each
        // countdown recomposition.
        val qrBitmap = remember(payload) { if (payload.isBlank()) null else QrBitmap.encode(payload) }
        // Captures the TTL when a payload first shows and uses it as the bar's full length;
        // coerceAtLeast(1) keeps the divisor above zero. Example: a start of 300 and 150 remaining
        // puts the bar at 0.5.
        val ttlStart = remember(payload) { ttlRemaining.coerceAtLeast(1) }
        AlertDialog(
            onDismissRequest = { showQr = false },
            title = { Text("Link a device") },
            text = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(
                        "Scan this QR on another device, or enter the code below.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(12.dp))
                    qrBitmap?.let { bmp ->
                        Box(
                            modifier = Modifier
                                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                                .padding(12.dp),
                        ) {
                            Image(
                                bitmap = bmp.asImageBitmap(),
                                contentDescription = "Link QR",
                                modifier = Modifier.size(200.dp),
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    Text(
                        linkCode ?: "—",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    // Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, padded to "05", so
                    // the text reads "Expires in 2:05". At 0 the bar goes away and the server's
                    // expiresAt text, if any, replaces it.
                    if (ttlRemaining > 0) {
                        Text(
                            "Expires in ${ttlRemaining / 60}:${(ttlRemaining % 60).toString().padStart(2, '0')}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        LinearProgressIndicator(
                            progress = { (ttlRemaining.toFloat() / ttlStart).coerceIn(0f, 1f) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                        )
                    } else {
                        expiresAt?.let { Text("Expires: $it", style = MaterialTheme.typography.labelSmall) }
                    }
                    Spacer(Modifier.height(8.dp))
                    // Copies only the bare code, not the QR payload. With no code, the button does
                    // nothing.
                    TextButton(
                        onClick = {
                            linkCode?.let { code ->
                                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                clipboard.setPrimaryClip(ClipData.newPlainText("Link code", code))
                                banner = "Link code copied"
                            }
                        },
                    ) { Text("Copy code") }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showQr = false
                        refresh()
                    },
                ) { Text("Done") }
            },
        )
    }
}

/**
 * Draws one device row. The icon checks for push first, then companion, and otherwise uses a
 * phone. onRevoke is reachable only when the Sign out button is shown.
 */
@Composable
private fun LinkedDeviceRow(dto: LinkedDeviceDto, onRevoke: () -> Unit) {
    val icon = when {
        dto.kind == "push" -> Icons.Filled.Smartphone
        dto.isCompanion == true -> Icons.Filled.Laptop
        else -> Icons.Filled.PhoneAndroid
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(dto.name ?: "Device", fontWeight = FontWeight.Medium)
            val meta = buildString {
                // The label prefers the current device, then a companion, then the raw kind. A
                // null kind reads "session".
                if (dto.isCurrent == true) append("This device")
                else if (dto.isCompanion == true) append("Linked device")
                else append(dto.kind ?: "session")
                // Uses the last-use time when present and falls back to the creation time.
                val last = dto.lastUsedAt ?: dto.createdAt
                if (!last.isNullOrBlank()) {
                    append(" · ")
                    // Keeps the first 16 characters and turns T into a space. An ISO-style
                    // timestamp therefore shows as date, space, hours and minutes, without seconds
                    // or zone.
                    append(last.take(16).replace('T', ' '))
                }
            }
            Text(
                meta,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Hidden for the current device and wherever canRemoteLogout is false. A null
        // canRemoteLogout counts as allowed.
        if (dto.isCurrent != true && dto.canRemoteLogout != false) {
            TextButton(onClick = onRevoke) { Text("Sign out") }
        }
    }
}

// Accepts three shapes and caps the result at 64 characters. The first is the link scheme
// prefix, as in "qualeno-link: ab12 " → "ab12". The second is a URL containing
// /m/link/<letters and digits>, as in ".../m/link/AB12cd?x=1" → "AB12cd". Anything else is
// returned trimmed as typed.
internal fun normalizeLinkInput(raw: String): String {
    val trimmed = raw.trim()
    // The prefix check comes first, so an input that carries both the prefix and a /m/link/ path
    // takes the prefix branch. The prefix is found without regard to case, and any text before its
    // first occurrence is dropped.
    return when {
        trimmed.contains("qualeno-link:", ignoreCase = true) ->
            trimmed.substring(trimmed.indexOf("qualeno-link:", ignoreCase = true) + "qualeno-link:".length).trim().take(64)
        else ->
            Regex("""/m/link/([A-Za-z0-9]+)""").find(trimmed)?.groupValues?.get(1)?.take(64)
                ?: trimmed.take(64)
    }
}

// Reads and writes of the linked-devices screen's remembered state, and its reload, scan and
// companion-sync steps over that state, as its action files call them.

internal fun MutableState<String?>.setBanner(value: String?) {
    this.value = value
}

internal fun MutableState<String?>.setError(value: String?) {
    this.value = value
}

internal fun MutableState<Boolean>.setLogoutOthersConfirm(value: Boolean) {
    this.value = value
}

internal fun MutableState<Boolean>.setShowQr(value: Boolean) {
    this.value = value
}

internal fun MutableState<LinkedDeviceDto?>.setRevokeConfirm(value: LinkedDeviceDto?) {
    this.value = value
}

/**
 * Plain reads for callers that hold the state objects and not the delegated variables.
 */
internal fun currentLinkCode(linkCode: MutableState<String?>): String? = linkCode.value

internal fun currentTtl(ttlRemaining: MutableIntState): Int = ttlRemaining.intValue

/** Reloads the device list and the link fields, as the screen's refresh() does. */
internal fun refreshLinkedDevices(
    scope: CoroutineScope,
    features: FeaturesRepository,
    devices: MutableState<List<LinkedDeviceDto?>>,
    hint: MutableState<String?>,
    linkCode: MutableState<String?>,
    qrPayload: MutableState<String?>,
    expiresAt: MutableState<String?>,
    ttlRemaining: MutableIntState,
    error: MutableState<String?>,
) {
    // Launches and returns at once, as refresh() does. A failure changes only error and leaves the
    // earlier list and link fields in place. devices takes nullable entries, so the server list is
    // stored as it comes.
    scope.launch {
        runCatching { features.linkedDevices() }
            .onSuccess {
                devices.value = it.devices
                hint.value = it.linkHint
                linkCode.value = it.linkCode
                qrPayload.value = it.qrPayload ?: it.qrPayloadUrl
                expiresAt.value = it.linkExpiresAt
                ttlRemaining.intValue = it.linkTtlRemainingSeconds ?: 0
                error.value = null
            }
            .onFailure { error.value = ApiError.message(it) }
    }
}

/** refreshLinkedDevices for callers that keep blank text instead of null. */
internal fun refreshDevices(
    scope: CoroutineScope,
    features: FeaturesRepository,
    devices: MutableState<List<LinkedDeviceDto>>,
    hint: MutableState<String>,
    linkCode: MutableState<String>,
    qrPayload: MutableState<String>,
    expiresAt: MutableState<String>,
    ttlRemaining: MutableIntState,
    error: MutableState<String>,
) {
    scope.launch {
        runCatching { features.linkedDevices() }
            .onSuccess {
                devices.value = it.devices
                // Each null from the server becomes an empty string, and success sets error to ""
                // rather than null.
                hint.value = it.linkHint.orEmpty()
                linkCode.value = it.linkCode.orEmpty()
                qrPayload.value = (it.qrPayload ?: it.qrPayloadUrl).orEmpty()
                expiresAt.value = it.linkExpiresAt.orEmpty()
                ttlRemaining.intValue = it.linkTtlRemainingSeconds ?: 0
                error.value = ""
            }
            .onFailure { error.value = ApiError.message(it) }
    }
}

/** A scanned QR only pre-fills the claim dialog, as the screen's applyScannedPayload does. */
internal fun applyScannedPayload(
    error: MutableState<String?>,
    claimCode: MutableState<String>,
    showClaim: MutableState<Boolean>,
    banner: MutableState<String?>,
    decoded: String?,
) {
    // A null or whitespace-only decode sets the error and leaves claimCode, showClaim and banner
    // untouched.
    val text = decoded?.trim().orEmpty()
    if (text.isBlank()) {
        error.value = "No QR code found in that image"
        return
    }
    claimCode.value = normalizeLinkInput(text)
    showClaim.value = true
    error.value = null
    banner.value = "QR code scanned — confirm to link"
}

/** Publishes this device's keys and pulls the companion sessions, as the screen's runCompanionSync does. */
internal suspend fun runCompanionSync(
    api: MessengerApi,
    e2eeStore: E2eeKeyStore,
    ratchetStore: E2eeRatchetStore,
    syncingCompanion: MutableState<Boolean>,
    banner: MutableState<String>,
) {
    // Unlike the screen's version, api is required here, so there is no early return, and banner
    // is a non-null holder.
    syncingCompanion.value = true
    val (_, identityKeyB64) = e2eeStore.ensureKeyPair()
    runCatching { e2eeStore.publishIfNeeded(api) }
    val sync = CompanionSessionSync.pullAndApply(
        api,
        ratchetStore,
        identityKeyB64,
        { peerId: Long -> runCatching { api.peerKeys(peerId).keys?.identityKey }.getOrNull() },
    )
    banner.value = if (sync.error != null) {
        "Linked — session sync: ${sync.error}"
    } else {
        "Linked — synced ${sync.applied}/${sync.fetched} E2EE sessions"
    }
    syncingCompanion.value = false
}

/** Revokes one push device and reloads the list (DeviceActionLauncher). */
internal class DeviceActionCoroutine(
    private val features: FeaturesRepository,
    private val device: LinkedDeviceDto,
    private val scope: CoroutineScope,
    private val devices: MutableState<List<LinkedDeviceDto>>,
    private val hint: MutableState<String>,
    private val linkCode: MutableState<String?>,
    private val qrPayload: MutableState<String?>,
    private val expiresAt: MutableState<String?>,
    private val ttlRemaining: MutableIntState,
    private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Implementing a suspend function type lets an instance be passed anywhere a suspend
     * (CoroutineScope) -> Unit is expected. A null device id returns from invoke before any
     * request is made. The reload runs in sequence only after the revoke succeeds, and a failure
     * in either step goes to error. hint stores "" when the server sends null.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        runCatching { features.revokeDevice(device.id ?: return, "push") }
            .onSuccess {
                runCatching { features.linkedDevices() }.onSuccess {
                    devices.value = it.devices
                    hint.value = it.linkHint.orEmpty()
                    linkCode.value = it.linkCode
                    qrPayload.value = it.qrPayload ?: it.qrPayloadUrl
                    expiresAt.value = it.linkExpiresAt
                    ttlRemaining.intValue = it.linkTtlRemainingSeconds ?: 0
                }.onFailure { error.value = ApiError.message(it) }
            }
            .onFailure { error.value = ApiError.message(it) }
    }
}

/** Signs one session out and reloads the list (RevokeDeviceAction). */
internal class RevokeDevice(
    private val features: FeaturesRepository,
    private val id: Long,
    private val banner: MutableState<String?>,
    private val scope: CoroutineScope,
    private val devices: MutableState<List<LinkedDeviceDto>>,
    private val hint: MutableState<String?>,
    private val linkCode: MutableState<String?>,
    private val qrPayload: MutableState<String?>,
    private val expiresAt: MutableState<String?>,
    private val ttlRemaining: MutableIntState,
    private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The banner is set before the reload, so it still shows if the reload then fails. Revoke and
     * reload run one after another inside this call and finish before invoke returns. The screen
     * instead launches its reload separately.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        runCatching { features.revokeDevice(id, "session") }
            .onSuccess {
                banner.value = "Device signed out"
                runCatching { features.linkedDevices() }.onSuccess {
                    devices.value = it.devices
                    hint.value = it.linkHint
                    linkCode.value = it.linkCode
                    qrPayload.value = it.qrPayload ?: it.qrPayloadUrl
                    expiresAt.value = it.linkExpiresAt
                    ttlRemaining.intValue = it.linkTtlRemainingSeconds ?: 0
                }.onFailure { error.value = ApiError.message(it) }
            }
            .onFailure { error.value = ApiError.message(it) }
    }
}

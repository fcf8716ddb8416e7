/*
 * Shows the user's own contact card as a QR image with Share, Copy and Save actions, and lets them
 * look up another contact from a camera photo, a gallery image or pasted text. The composable
 * keeps all values in remembered state. reload fills the card fields from the auth repository,
 * once when the screen enters composition and again on Refresh, and the QR bitmap is encoded again
 * only when the payload changes. Scanned input goes from QR decode to applyScanned to
 * resolvePayload, which sets the scanned profile and the info or error line. File-level helpers do
 * the intent, clipboard and MediaStore work, and reload and resolvePayload also exist as functions
 * over passed-in state holders.
 */
package com.qualeno.messenger.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.UsernameProfileDto
import com.qualeno.messenger.ui.util.QrBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

/**
 * Both callbacks default to no-ops, so the Claim username buttons do nothing unless the caller
 * passes onClaimUsername.
 */
@Composable
fun QrContactCardScreen(
    auth: AuthRepository,
    chat: ChatRepository,
    onBack: () -> Unit,
    onOpenChat: (String, String) -> Unit = { _, _ -> },
    onClaimUsername: () -> Unit = {},
) {
    // Text that the QR encodes; it is null until a card loads, or when none of reload's four
    // sources gives a value, and then qrBitmap is null too.
    var qrPayload by remember { mutableStateOf<String?>(null) }
    var shareUrl by remember { mutableStateOf<String?>(null) }
    var shareText by remember { mutableStateOf<String?>(null) }
    var profile by remember { mutableStateOf<UsernameProfileDto?>(null) }
    var shareHint by remember { mutableStateOf<String?>(null) }
    var scanHint by remember { mutableStateOf<String?>(null) }
    var emptyUsernameHint by remember { mutableStateOf<String?>(null) }
    var saveHint by remember { mutableStateOf<String?>(null) }
    var hasUsername by remember { mutableStateOf(false) }
    var busyHint by remember { mutableStateOf<String?>(null) }
    var scanBusyHint by remember { mutableStateOf<String?>(null) }
    // The three notice fields come from the server and are shown only when non-null; only the
    // camera notice has a built-in fallback text.
    var scanCameraHonesty by remember { mutableStateOf<String?>(null) }
    var authResolveHonesty by remember { mutableStateOf<String?>(null) }
    var shareFormatHonesty by remember { mutableStateOf<String?>(null) }
    var emptyHint by remember { mutableStateOf<String?>(null) }
    // Holds the text box contents, and applyScanned also overwrites it; Resolve stays disabled
    // while it is blank.
    var scanInput by remember { mutableStateOf("") }
    var scanned by remember { mutableStateOf<UsernameProfileDto?>(null) }
    var resolveHint by remember { mutableStateOf<String?>(null) }
    // error, info and scanBusy are kept as MutableState objects so they can be handed to
    // QrContactCardMessageScannedAction, while the delegated vars read and write those same
    // objects.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val infoState = remember { mutableStateOf<String?>(null) }
    var info by infoState
    // Starts true, so the spinner shows and Refresh, Camera, Gallery and Resolve stay disabled
    // until the first reload finishes.
    var loading by remember { mutableStateOf(true) }
    val scanBusyState = remember { mutableStateOf(false) }
    var scanBusy by scanBusyState
    // Set by both Share and Save, and it also disables Refresh.
    var actionBusy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // On success, reload replaces every card field and clears error; on failure, it keeps the
    // previous fields and shows the API error message. runCatching catches the failure, so loading
    // is reset in both cases.
    fun reload() {
        scope.launch {
            loading = true
            runCatching { auth.contactCard() }
                .onSuccess { card ->
                    profile = card.profile
                    // Takes the first non-null of four sources; for example, if card.qrPayload and
                    // profile.qrPayload are null and profile.deepLink is set, the deep link is
                    // encoded.
                    qrPayload = card.qrPayload ?: card.profile?.qrPayload ?: card.profile?.deepLink ?: card.shareUrl
                    shareUrl = card.shareUrl ?: card.profile?.shareUrl
                    // Reads the shareUrl value written on the line above, so these two lines must
                    // stay in this order or the fallback would use the previous card's URL.
                    shareText = card.shareText ?: shareUrl
                    shareHint = card.shareHint
                    scanHint = card.scanHint
                    emptyUsernameHint = card.emptyUsernameHint
                    saveHint = card.saveHint
                    // Either signal is enough: hasUsername null with username "@u" gives true,
                    // while hasUsername null with a blank username gives false.
                    hasUsername = card.hasUsername == true || !card.profile?.username.isNullOrBlank()
                    busyHint = card.busyHint
                    scanBusyHint = card.scanBusyHint
                    scanCameraHonesty = card.scanCameraHonesty
                    authResolveHonesty = card.authResolveHonesty
                    shareFormatHonesty = card.shareFormatHonesty
                    emptyHint = card.emptyHint
                    error = null
                }
                .onFailure { error = ApiError.message(it) }
            loading = false
        }
    }

    // Blank input only sets an error and makes no network call. Otherwise the earlier result,
    // hint, info and error are cleared before the call starts, so an old contact is not shown
    // while the new one loads.
    fun resolvePayload(raw: String) {
        val q = raw.trim()
        if (q.isBlank()) {
            error = "Paste a link or scan a QR code."
            return
        }
        scanBusy = true
        error = null
        info = null
        scanned = null
        resolveHint = null
        scope.launch {
            runCatching { auth.resolveContactLink(q) }
                .onSuccess { resolved ->
                    scanned = resolved.profile
                    resolveHint = resolved.resolveHint
                    // Keeps the notice from the card when the resolve response has none.
                    authResolveHonesty = resolved.authResolveHonesty ?: authResolveHonesty
                    // A successful call with no profile is still shown as an error, and scanned
                    // stays null, so no contact block appears.
                    if (resolved.profile == null) {
                        error = "Contact not found"
                    } else {
                        // If resolveHint is null, cardSubtitle is null, usernameDisplay is "@u"
                        // and authResolveHonesty is "A", info becomes "Found @u · A"; null parts
                        // are dropped before joining.
                        info = listOfNotNull(
                            resolved.resolveHint
                                ?: "Found ${resolved.profile.cardSubtitle ?: resolved.profile.usernameDisplay ?: resolved.profile.name}",
                            resolved.authResolveHonesty,
                        ).joinToString(" · ")
                    }
                }
                .onFailure { error = ApiError.message(it) }
            // Runs after both outcomes, so the scan buttons are enabled again even when the
            // request fails.
            scanBusy = false
        }
    }

    // A null decode result and a blank one are both treated as no QR found. A decoded value is
    // copied into the text box so the user sees what will be resolved.
    fun applyScanned(decoded: String?) {
        val decodedTrimmed = decoded?.trim().orEmpty()
        if (decodedTrimmed.isBlank()) {
            error = "No QR code found. Try another image or enter a link."
            return
        }
        scanInput = decodedTrimmed
        resolvePayload(decodedTrimmed)
    }

    // GetContent gives a null Uri when the user backs out, and that case is ignored without any
    // message, unlike a cancelled camera capture.
    val scanGallery = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scanBusy = true
        scope.launch {
            // A failure to open the stream, a null stream or an image that cannot be decoded all
            // give a null bitmap, which applyScanned reports as no QR code found.
            val bmp = runCatching {
                context.contentResolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it)
                }
            }.getOrNull()
            // Cleared before applyScanned, which sets it again through resolvePayload when there
            // is text to resolve.
            scanBusy = false
            applyScanned(bmp?.let(QrBitmap::decode))
        }
    }

    // TakePicturePreview returns a small preview bitmap, or null when the user cancels, and that
    // bitmap is decoded directly.
    val scanCamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
        if (bmp == null) {
            error = "Camera capture cancelled"
            return@rememberLauncherForActivityResult
        }
        applyScanned(QrBitmap.decode(bmp))
    }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        reload()
    }

    // Keyed on qrPayload, so the QR is encoded again only when a reload changes the payload.
    val qrBitmap = remember(qrPayload) {
        qrPayload?.let { QrBitmap.encode(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Contact QR") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Back") }
                },
                actions = {
                    TextButton(
                        onClick = { reload() },
                        enabled = !loading && !scanBusy && !actionBusy,
                    ) { Text("Refresh") }
                },
            )
        },
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                shareHint ?: "Show your QR so people can open your profile or start a chat.",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A fixed status line, shown whatever the card contains.
            Text(
                text = "Meta Cloud: not connected · QualeNo contact QR only",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            shareFormatHonesty?.let { line ->
                Text(
                    line,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            authResolveHonesty?.let { line ->
                Text(
                    line,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Shown only during reload; scan and action progress use the row further down.
            if (loading) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CircularProgressIndicator(Modifier.size(18.dp))
                    Text(busyHint ?: "Loading contact card…", style = MaterialTheme.typography.bodySmall)
                }
            }

            // Copied to a local val so the null check smart-casts; a delegated var cannot be
            // smart-cast.
            val p = profile
            if (p != null) {
                Text(p.cardTitle ?: p.name ?: "You", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text(
                    p.cardSubtitle ?: p.usernameDisplay ?: "UUID contact link",
                    color = MaterialTheme.colorScheme.primary,
                )
            }

            // While loading with no bitmap yet, neither branch shows anything; the claim prompt
            // appears only after loading ends with no QR.
            if (qrBitmap != null) {
                androidx.compose.foundation.Image(
                    bitmap = qrBitmap.asImageBitmap(),
                    contentDescription = "My contact QR",
                    modifier = Modifier.size(220.dp),
                )
            } else if (!loading) {
                Icon(Icons.Default.QrCode2, null, Modifier.size(96.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    emptyHint ?: emptyUsernameHint ?: "Claim an @username for a friendlier QR, or use your UUID link.",
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedButton(onClick = onClaimUsername) { Text("Claim username") }
            }

            // With a QR already shown, still offer to claim a username when none is set.
            if (!hasUsername && !emptyUsernameHint.isNullOrBlank() && qrBitmap != null) {
                // The non-null assertion relies on the isNullOrBlank check in the condition above.
                Text(
                    emptyUsernameHint!!,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedButton(onClick = onClaimUsername, modifier = Modifier.fillMaxWidth()) {
                    Text("Claim username")
                }
            }

            shareUrl?.let { url ->
                Text(
                    url,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // A blank hint is treated as absent.
            saveHint?.takeIf { it.isNotBlank() }?.let { hint ->
                Text(
                    hint,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Share text takes the first non-blank of shareText, shareUrl and qrPayload; for
                // example, if shareText is blank and shareUrl is set, the URL is sent. The button
                // is disabled when all three are blank.
                OutlinedButton(
                    onClick = {
                        actionBusy = true
                        error = null
                        val text = shareText?.takeIf { it.isNotBlank() }
                            ?: shareUrl?.takeIf { it.isNotBlank() }
                            ?: qrPayload.orEmpty()
                        if (shareContactQr(context, text, qrBitmap)) {
                            info = null
                        } else {
                            error = "Could not share contact"
                        }
                        actionBusy = false
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !actionBusy &&
                        (!shareText.isNullOrBlank() || !shareUrl.isNullOrBlank() || !qrPayload.isNullOrBlank()),
                ) { Text("Share") }
                // Copy skips shareText and uses shareUrl, falling back to qrPayload, so it copies
                // a link rather than a message.
                OutlinedButton(
                    onClick = {
                        val link = shareUrl?.takeIf { it.isNotBlank() } ?: qrPayload.orEmpty()
                        if (link.isBlank()) {
                            error = "Nothing to copy"
                        } else {
                            copyPlain(context, link)
                            info = "Link copied"
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !shareUrl.isNullOrBlank() || !qrPayload.isNullOrBlank(),
                ) { Text("Copy") }
            }

            // Needs an encoded bitmap; the early return matches the enabled check in case the
            // bitmap is null at click time.
            OutlinedButton(
                onClick = {
                    val bmp = qrBitmap ?: return@OutlinedButton
                    actionBusy = true
                    error = null
                    scope.launch {
                        val saved = saveQrBitmapToGallery(context, bmp)
                        // Either outcome clears actionBusy on the next line, so the label changes
                        // back from "Saving…".
                        if (saved) info = "Saved to Pictures/QualeNo" else error = "Could not save image"
                        actionBusy = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = qrBitmap != null && !actionBusy,
            ) { Text(if (actionBusy) "Saving…" else "Save") }

            Spacer(Modifier.height(8.dp))

            Text("Scan or open a contact QR", fontWeight = FontWeight.SemiBold, modifier = Modifier.fillMaxWidth())
            Text(
                scanHint ?: "Camera, gallery, or paste a link / @username.",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                scanCameraHonesty ?: "Camera is a photo capture then decode — not continuous live scan.",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // TakePicturePreview takes no input, so null is passed.
                OutlinedButton(
                    onClick = { scanCamera.launch(null) },
                    modifier = Modifier.weight(1f),
                    enabled = !scanBusy && !loading,
                ) { Text("Camera") }
                // The MIME filter limits the picker to images.
                OutlinedButton(
                    onClick = { scanGallery.launch("image/*") },
                    modifier = Modifier.weight(1f),
                    enabled = !scanBusy && !loading,
                ) { Text("Gallery") }
            }

            OutlinedTextField(
                value = scanInput,
                onValueChange = { scanInput = it },
                label = { Text("Paste link or @username") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                enabled = !scanBusy,
            )
            Button(
                onClick = { resolvePayload(scanInput) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading && !scanBusy && scanInput.isNotBlank(),
            ) { Text(if (scanBusy) "Resolving…" else "Resolve") }

            // scanBusy takes precedence in the label, so an action running at the same time as a
            // resolve still reads as resolving.
            if (scanBusy || actionBusy) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CircularProgressIndicator(Modifier.size(18.dp))
                    Text(
                        if (scanBusy) scanBusyHint ?: "Resolving contact…" else "Working…",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.fillMaxWidth()) }
            // resolvePayload clears both error and info, but Share clears only error, so an
            // earlier info line can stay on screen next to a share error.
            info?.let { Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.fillMaxWidth()) }

            // Only present after a resolve that found a profile; each new resolve clears it before
            // the request starts.
            scanned?.let { target ->
                Text(target.cardTitle ?: target.name ?: "Contact", fontWeight = FontWeight.SemiBold, modifier = Modifier.fillMaxWidth())
                target.cardSubtitle?.let { Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.fillMaxWidth()) }
                resolveHint?.takeIf { it.isNotBlank() }?.let { hint ->
                    Text(
                        hint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // A null value counts as allowed for both flags: isSelf null with canMessage null
                // still shows the button.
                if (target.isSelf != true && target.canMessage != false) {
                    // Receives the state objects rather than their values, so the action can
                    // update the screen's busy, info and error lines.
                    Button(
                        onClick = QrContactCardMessageScannedAction(scope, scanBusyState, target, chat, onOpenChat, infoState, errorState),
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !scanBusy,
                    ) { Text(if (scanBusy) "Opening…" else "Message") }
                }
            }
        }
    }
}

/**
 * With no bitmap, only the text is shared. Otherwise the QR is written as a PNG to the cache,
 * exposed through FileProvider and sent together with the text. Any exception, including one from
 * the helpers, gives false.
 */
internal fun shareContactQr(context: Context, text: String, qrBitmap: Bitmap?): Boolean = runCatching {
    if (qrBitmap == null) {
        sharePlain(context, text)
        return@runCatching true
    }
    // The name is fixed, so each share overwrites the previous file instead of adding a new one.
    val file = File(context.cacheDir, "qualeno_contact_qr.png")
    // The quality argument is ignored for PNG, which is lossless.
    FileOutputStream(file).use { out ->
        qrBitmap.compress(Bitmap.CompressFormat.PNG, 92, out)
    }
    // The authority must match a FileProvider the app declares; otherwise getUriForFile throws,
    // and the result is false.
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file,
    )
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, text)
        putExtra(Intent.EXTRA_SUBJECT, "QualeNo contact")
        // Without this grant, the receiving app could not read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, "Share contact QR"))
    true
}.getOrDefault(false)

/**
 * Inserts a MediaStore image row, writes the PNG into it and, on Q and later, publishes it. It
 * returns false when the insert returns null, when the stream is null, when compress fails or when
 * anything throws.
 */
internal fun saveQrBitmapToGallery(context: Context, bitmap: Bitmap): Boolean = runCatching {
    // The millisecond timestamp gives each save its own name, so earlier saves are not replaced.
    val filename = "qualeno-contact-qr-${System.currentTimeMillis()}.png"
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        // RELATIVE_PATH and IS_PENDING are only set on Q and later; on earlier versions the image
        // gets MediaStore's default location.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/QualeNo")
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
    }
    val resolver = context.contentResolver
    // A null URI means the row was not created, and false is returned.
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
    // The returns inside use exit the runCatching block, and because use is inline, the stream is
    // still closed. The elvis operator handles a null stream.
    resolver.openOutputStream(uri)?.use { stream ->
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 92, stream)) return@runCatching false
    } ?: return@runCatching false
    // Setting IS_PENDING back to 0 makes the finished image visible to other apps; until then,
    // MediaStore hides the pending row from them.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        values.clear()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
    }
    true
}.getOrDefault(false)

/**
 * Exceptions are not caught here; they reach shareContactQr's runCatching.
 */
private fun sharePlain(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(send, "Share contact"))
}

/**
 * Unlike the share helpers, this has no runCatching, so any exception reaches the click handler.
 */
internal fun copyPlain(context: Context, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("contact_link", text))
}

/** [QrContactCardScreen]'s reload over its state holders: the contact card and its hints. */
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    auth: AuthRepository,
    profile: MutableState<UsernameProfileDto?>,
    qrPayload: MutableState<String?>,
    shareUrl: MutableState<String?>,
    shareText: MutableState<String?>,
    shareHint: MutableState<String?>,
    scanHint: MutableState<String?>,
    emptyUsernameHint: MutableState<String?>,
    saveHint: MutableState<String?>,
    hasUsername: MutableState<Boolean>,
    busyHint: MutableState<String?>,
    scanBusyHint: MutableState<String?>,
    scanCameraHonesty: MutableState<String?>,
    authResolveHonesty: MutableState<String?>,
    shareFormatHonesty: MutableState<String?>,
    emptyHint: MutableState<String?>,
    error: MutableState<String?>,
) {
    // Does the same steps as the composable's local reload, but through .value on the passed
    // holders, so the caller's state objects receive the results.
    scope.launch {
        loading.value = true
        runCatching { auth.contactCard() }
            .onSuccess { card ->
                profile.value = card.profile
                qrPayload.value = card.qrPayload ?: card.profile?.qrPayload ?: card.profile?.deepLink ?: card.shareUrl
                shareUrl.value = card.shareUrl ?: card.profile?.shareUrl
                // Reads shareUrl.value just written on the line above, so the two writes must stay
                // in this order.
                shareText.value = card.shareText ?: shareUrl.value
                shareHint.value = card.shareHint
                scanHint.value = card.scanHint
                emptyUsernameHint.value = card.emptyUsernameHint
                saveHint.value = card.saveHint
                hasUsername.value = card.hasUsername == true || !card.profile?.username.isNullOrBlank()
                busyHint.value = card.busyHint
                scanBusyHint.value = card.scanBusyHint
                scanCameraHonesty.value = card.scanCameraHonesty
                authResolveHonesty.value = card.authResolveHonesty
                shareFormatHonesty.value = card.shareFormatHonesty
                emptyHint.value = card.emptyHint
                error.value = null
            }
            .onFailure { error.value = ApiError.message(it) }
        // Reset after both outcomes because runCatching catches the failure.
        loading.value = false
    }
}

/** [QrContactCardScreen]'s resolvePayload over its state holders: the contact a pasted or scanned link leads to. */
internal fun resolvePayload(
    scope: CoroutineScope,
    error: MutableState<String?>,
    scanBusy: MutableState<Boolean>,
    info: MutableState<String?>,
    scanned: MutableState<UsernameProfileDto?>,
    resolveHint: MutableState<String?>,
    auth: AuthRepository,
    authResolveHonesty: MutableState<String?>,
    raw: String,
) {
    // Blank input only sets the error; scanBusy is left untouched and no request is made.
    val q = raw.trim()
    if (q.isBlank()) {
        error.value = "Paste a link or scan a QR code."
        return
    }
    // Earlier results are cleared before the request starts, so an old contact is not shown while
    // the new one resolves.
    scanBusy.value = true
    error.value = null
    info.value = null
    scanned.value = null
    resolveHint.value = null
    scope.launch {
        runCatching { auth.resolveContactLink(q) }
            .onSuccess { resolved ->
                scanned.value = resolved.profile
                resolveHint.value = resolved.resolveHint
                // Keeps the existing notice when the response has none.
                authResolveHonesty.value = resolved.authResolveHonesty ?: authResolveHonesty.value
                if (resolved.profile == null) {
                    error.value = "Contact not found"
                } else {
                    info.value = listOfNotNull(
                        resolved.resolveHint
                            ?: "Found ${resolved.profile.cardSubtitle ?: resolved.profile.usernameDisplay ?: resolved.profile.name}",
                        resolved.authResolveHonesty,
                    ).joinToString(" · ")
                }
            }
            .onFailure { error.value = ApiError.message(it) }
        // Cleared after both outcomes, which enables the scan controls again.
        scanBusy.value = false
    }
}

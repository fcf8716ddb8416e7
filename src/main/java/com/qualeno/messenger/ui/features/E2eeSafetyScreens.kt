/*
 * Shows end-to-end encryption safety prompts: a banner that warns when a contact's key changed,
 * and a dialog that shows the safety number as text and as a QR code, copies it, and checks a code
 * the user types or reads from a photo. In the dialog, three remembered state values (verifyOpen,
 * verifyInput, verifyResult) are shared by the gallery callback, the main dialog's buttons and the
 * nested verify dialog. The verify dialog is drawn after the main dialog whenever verifyOpen is
 * true. Both ways of verifying compare input against safetyNumber through
 * E2eeCrypto.verifySafetyPayload.
 */
package com.qualeno.messenger.ui.features

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.crypto.E2eeCrypto
import com.qualeno.messenger.ui.util.QrBitmap
import kotlinx.coroutines.launch

@Composable
fun E2eeKeyChangeBanner(
    visible: Boolean,
    onVerify: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is composed while hidden, and the banner keeps no state of its own. Both buttons
    // only call back, so the banner disappears only when the caller passes visible = false.
    if (!visible) return
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.errorContainer,
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(
                "Security code changed",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onErrorContainer,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "Your contact’s encryption key changed. Verify the safety number before continuing.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onVerify) { Text("Verify safety number") }
            TextButton(onClick = onDismiss) { Text("Dismiss") }
        }
    }
}

@Composable
fun SafetyNumberDialog(
    safetyNumber: String,
    onDismiss: () -> Unit,
    onCopied: () -> Unit = {},
) {
    val context = LocalContext.current
    // Stays true until the verify dialog is dismissed or closed, so the nested dialog survives
    // recomposition.
    var verifyOpen by remember { mutableStateOf(false) }
    var verifyInput by remember { mutableStateOf("") }
    // Three states: null means not yet checked and hides the verdict line, while true or false
    // picks the match or no-match message.
    var verifyResult by remember { mutableStateOf<Boolean?>(null) }
    val scope = rememberCoroutineScope()

    // GetContent hands back null when the user cancels the picker, and the early return ignores
    // that case.
    val scanGallery = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // runCatching turns any decode exception into a null bitmap, so an unreadable image is
            // dropped silently.
            val bitmap = runCatching {
                // ImageDecoder exists from API level P (28); older devices fall back to the
                // deprecated MediaStore call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.contentResolver, uri))
                } else {
                    @Suppress("DEPRECATION")
                    MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                }
            }.getOrNull()
            // A null bitmap or a null decode both become "", which the blank check below rejects,
            // so no dialog opens for an image without a QR code.
            val decoded = bitmap?.let { QrBitmap.decode(it) }.orEmpty()
            if (decoded.isNotBlank()) {
                verifyInput = decoded
                // The result is computed before the dialog opens, so it appears with the decoded
                // text filled in and the verdict already shown.
                verifyResult = E2eeCrypto.verifySafetyPayload(safetyNumber, decoded)
                verifyOpen = true
            }
        }
    }

    // Keyed on safetyNumber, so the QR is re-encoded only when the number changes. The QR holds
    // safetyQrPayload's output rather than the raw number, and scanned text is judged by
    // verifySafetyPayload.
    val qr = remember(safetyNumber) {
        QrBitmap.encode(E2eeCrypto.safetyQrPayload(safetyNumber), 480)
    }

    // The Copy button puts the number on the clipboard, calls onCopied and then onDismiss, so
    // copying also closes the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Encryption verification") },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "Compare this number or QR with your contact. If it matches, your chat is end-to-end encrypted.",
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
                // If encoding yields null, the image and its spacer are skipped, but the number
                // text still shows.
                qr?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = "Safety number QR",
                        modifier = Modifier.size(180.dp),
                    )
                    Spacer(Modifier.height(12.dp))
                }
                Text(safetyNumber, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = { scanGallery.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Scan QR from photo") }
                // Clears earlier input and results so that a verdict from a previous scan or entry
                // is not shown for a new manual check.
                OutlinedButton(
                    onClick = {
                        verifyInput = ""
                        verifyResult = null
                        verifyOpen = true
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Enter code to verify") }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Safety number", safetyNumber))
                    onCopied()
                    onDismiss()
                },
            ) { Text("Copy") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )

    // Drawn on top of the main dialog. Closing it only resets verifyOpen, which leaves the main
    // dialog open and keeps verifyInput and verifyResult until the next open.
    if (verifyOpen) {
        // Verify recomputes the result from the current text on each press, and nothing is checked
        // while typing.
        AlertDialog(
            onDismissRequest = { verifyOpen = false },
            title = { Text("Verify safety number") },
            text = {
                Column {
                    // Each edit resets the result to null, so a verdict never stays on screen for
                    // text it was not computed from.
                    OutlinedTextField(
                        value = verifyInput,
                        onValueChange = {
                            verifyInput = it
                            verifyResult = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Safety number") },
                    )
                    // The verdict line appears only after a check: primary colour for a match,
                    // error colour otherwise.
                    verifyResult?.let { ok ->
                        Spacer(Modifier.height(8.dp))
                        Text(
                            if (ok) "Match — encryption keys verified." else "No match — do not continue until you verify in person.",
                            color = if (ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    verifyResult = E2eeCrypto.verifySafetyPayload(safetyNumber, verifyInput)
                }) { Text("Verify") }
            },
            dismissButton = { TextButton(onClick = { verifyOpen = false }) { Text("Close") } },
        )
    }
}

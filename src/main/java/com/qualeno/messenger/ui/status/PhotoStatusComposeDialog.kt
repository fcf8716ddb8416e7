/*
 * Lets the user pick a photo from the camera or gallery, copies it into a local cache file, takes
 * an optional caption and posts it as a status through StatusRepository.postImage. Every gallery
 * pick, successful capture or initial Uri goes through prepareFile. That step copies it on
 * Dispatchers.IO and only then sets imageUri and imageFile, and post uploads only that cached
 * file. Shared Compose state picks one of three screens: a progress view while preparing, the
 * chooser when showChooser is set or no Uri is held, or else the preview with caption, Retake and
 * Post. Failures set error, softWarn and lastFailKind instead of closing, so the photo and caption
 * stay for Retry. The internal top-level functions repeat the dialog's dismissHonesty, post and
 * launchCamera logic against MutableState parameters.
 */
package com.qualeno.messenger.ui.status

import kotlinx.coroutines.CoroutineScope
import androidx.activity.compose.ManagedActivityResultLauncher
import android.content.Context
import androidx.compose.runtime.MutableState
import android.Manifest
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.ui.common.PermissionRationaleDialog
import com.qualeno.messenger.util.AppPermissions
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A non-null initialUri skips the chooser and is prepared at once. preferCamera applies only when
 * no initialUri is given, and then the camera opens on first composition instead of the chooser.
 * onPosted and then onDismiss run only after a post returns a non-blank uuid.
 */
@Composable
fun PhotoStatusComposeDialog(
    statuses: StatusRepository,
    onDismiss: () -> Unit,
    onPosted: () -> Unit,
    initialUri: Uri? = null,
    preferCamera: Boolean = false,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The Uri shown in the preview. It can be set before its cached copy exists, for example
    // initialUri on the first frame, which is why the progress branch also checks imageFile.
    var imageUri by remember { mutableStateOf<Uri?>(initialUri) }
    // The cached copy made by prepareFile. post uploads this file, never imageUri, and both Post
    // and Retry stay disabled while it is null.
    var imageFile by remember { mutableStateOf<File?>(null) }
    var caption by remember { mutableStateOf("") }
    // True while a post is in flight. It blocks dismissal, caption edits, Retake, Post and Retry.
    var busy by remember { mutableStateOf(false) }
    // True while prepareFile copies a Uri. The progress view shows and outside dismissal is
    // ignored.
    var preparing by remember { mutableStateOf(false) }
    // The hard failure text. In the chooser title softWarn wins over it, and the preview shows
    // both below the caption.
    var error by remember { mutableStateOf<String?>(null) }
    var softWarn by remember { mutableStateOf<String?>(null) }
    /** Which step last failed ("prepare" or "post"). */
    var lastFailKind by remember { mutableStateOf<String?>(null) }
    // Starts true only when no Uri was passed in, so an initial Uri goes straight to preparation.
    var showChooser by remember { mutableStateOf(initialUri == null) }
    var showCameraRationale by remember { mutableStateOf(false) }
    // Held with rememberSaveable so the capture target set before launching the camera survives
    // saved-state restoration until the TakePicture result arrives.
    var cameraCaptureUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    var cameraCaptureFile by rememberSaveable { mutableStateOf<File?>(null) }

    // Clears all three failure fields together. It is called whenever the user acts again: the
    // Camera and Gallery buttons, a caption edit, OK or Dismiss.
    fun dismissHonesty() {
        error = null
        softWarn = null
        lastFailKind = null
    }

    // Shows progress and clears old messages, then copies the Uri into the status cache. imageUri
    // and imageFile are set together only on success. On a null result it drops any selection,
    // sets lastFailKind "prepare" and returns to the chooser with an error.
    fun prepareFile(uri: Uri) {
        preparing = true
        showChooser = false
        error = null
        softWarn = null
        lastFailKind = null
        scope.launch {
            delay(40)
            // A null file is the only failure signal checked here, and the copy runs off the main
            // thread.
            val f = withContext(Dispatchers.IO) { copyUriToStatusCache(context, uri) }
            if (f == null) {
                lastFailKind = "prepare"
                error = "Couldn’t read that photo. Try another image."
                softWarn = null
                // Clear selection and show the initial chooser.
                imageUri = null
                imageFile = null
                showChooser = true
            } else {
                imageUri = uri
                imageFile = f
            }
            // Reset on both branches, so the progress view always gives way to either the chooser
            // or the preview.
            preparing = false
        }
    }

    // A null Uri means nothing was picked. The chooser is restored only when no prepared file
    // exists; otherwise the current state is kept.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri == null) {
            if (imageFile == null) showChooser = true
            return@rememberLauncherForActivityResult
        }
        prepareFile(uri)
    }

    // The capture slot is cleared before the result is handled.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val captured = cameraCaptureUri
        val cap = cameraCaptureFile
        cameraCaptureUri = null
        cameraCaptureFile = null
        // A successful capture goes through the same copy as a gallery pick. On cancel or failure
        // the capture target is deleted, and runCatching swallows any error from the delete.
        if (ok && captured != null) {
            prepareFile(captured)
        } else {
            runCatching { cap?.delete() }
            if (imageFile == null) showChooser = true
        }
    }

    // Receives the system permission prompt's answer. On grant it builds a capture target the same
    // way launchCamera does. On denial it returns to the chooser, whose title then shows the soft
    // warning.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            try {
                // Each capture gets its own cache file, named by the current millisecond.
                val f = File(context.cacheDir, "status_cam_${System.currentTimeMillis()}.jpg")
                // FileProvider turns the cache file into a content Uri the camera app can write
                // to. The authority must match a provider declared for this package, or
                // getUriForFile throws and the catch below reports it.
                val stableUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
                cameraCaptureFile = f
                cameraCaptureUri = stableUri
                takePicture.launch(stableUri)
            } catch (e: Throwable) {
                error = e.message ?: "Couldn't open camera"
                showChooser = true
            }
        } else {
            softWarn = "Camera permission needed for Status photo"
            showChooser = true
        }
    }

    // Checks the permission first. Without it, only the rationale dialog is raised; its Allow
    // button launches the system prompt, and the answer lands in cameraPermission.
    fun launchCamera() {
        if (!AppPermissions.has(context, Manifest.permission.CAMERA)) {
            showCameraRationale = true
            return
        }
        try {
            val f = File(context.cacheDir, "status_cam_${System.currentTimeMillis()}.jpg")
            val stableUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
            cameraCaptureFile = f
            cameraCaptureUri = stableUri
            takePicture.launch(stableUri)
        } catch (e: Throwable) {
            error = e.message ?: "Couldn't open camera"
            showChooser = true
        }
    }

    // Keyed on initialUri, so a different initial Uri is prepared again. The guards skip it when a
    // file already exists or a copy is already running.
    LaunchedEffect(initialUri) {
        if (initialUri != null && imageFile == null && !preparing) {
            prepareFile(initialUri)
        }
    }

    // Runs once when the dialog enters composition. preferCamera is honoured only when no initial
    // Uri was given, and the chooser is hidden before the camera opens.
    LaunchedEffect(Unit) {
        if (initialUri == null && preferCamera && imageUri == null) {
            showChooser = false
            launchCamera()
        }
    }

    // Uploads imageFile with the trimmed caption, or null when the caption is blank: "  hi " is
    // sent as "hi", and "   " as null. A missing file sets lastFailKind "prepare" without touching
    // busy. An unconfirmed result (no non-blank uuid) and an exception both keep photo and caption
    // and set lastFailKind "post", so Retry can resend.
    fun post() {
        val f = imageFile
        if (f == null) {
            lastFailKind = "prepare"
            error = "Photo missing. Choose again."
            softWarn = null
            return
        }
        busy = true
        error = null
        softWarn = null
        lastFailKind = null
        scope.launch {
            delay(80)
            runCatching {
                // caption is read after the delay, so text typed in the meantime is what gets
                // sent.
                statuses.postImage(f, caption.trim().ifBlank { null })
            }.onSuccess { s ->
                if (!s.uuid.isNullOrBlank()) {
                    onPosted()
                    onDismiss()
                } else {
                    lastFailKind = "post"
                    softWarn = "Couldn't confirm publish · draft kept"
                    error = "Couldn't confirm status was published."
                }
            }.onFailure { e ->
                lastFailKind = "post"
                softWarn = "Couldn't post · draft kept"
                // ApiError.message turns the exception into text, and a blank result falls back to
                // the generic message.
                error = ApiError.message(e).ifBlank { "Couldn't post photo status." }
            }
            // Runs after both outcomes, including after onDismiss on success.
            busy = false
        }
    }

    // Outside taps and back are ignored while posting or preparing, so the dialog can't close
    // mid-copy or mid-upload. usePlatformDefaultWidth = false lets the black box fill the whole
    // screen.
    androidx.compose.ui.window.Dialog(
        onDismissRequest = { if (!busy && !preparing) onDismiss() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The rationale is drawn over whichever screen is showing. Allow starts the system prompt,
        // and the settings action opens the app's permission page.
        if (showCameraRationale) {
            PermissionRationaleDialog(
                title = "Camera for Status",
                body = "Nimbra needs camera access to take photo status updates.",
                confirmLabel = "Allow",
                onConfirm = {
                    showCameraRationale = false
                    cameraPermission.launch(Manifest.permission.CAMERA)
                },
                onDismiss = { showCameraRationale = false },
                onOpenSettings = {
                    showCameraRationale = false
                    AppPermissions.openAppPermissionSettings(context)
                },
            )
        }
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            when {
                // Besides an active copy, the progress view covers a held Uri whose file isn't
                // ready yet while no error is set, so there is no flash of an empty preview.
                preparing || (!showChooser && imageUri != null && imageFile == null && error == null) -> {
                    Column(
                        Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator(color = Color.White)
                        Text(
                            "Preparing photo…",
                            color = Color.White.copy(alpha = 0.8f),
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                }
                // The chooser shows on request or whenever nothing is selected. Its title shows
                // softWarn, then error, then the default text.
                showChooser || imageUri == null -> {
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = softWarn ?: error ?: "Add a photo status",
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            text = "Camera or gallery — like WhatsApp Status",
                            color = Color.White.copy(alpha = 0.65f),
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                        Spacer(Modifier.height(20.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(onClick = {
                                dismissHonesty()
                                launchCamera()
                            }) { Text("Camera") }
                            Button(onClick = {
                                dismissHonesty()
                                gallery.launch(
                                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                                )
                            }) { Text("Gallery") }
                        }
                        // OK appears only when there is a message to clear.
                        if (error != null || softWarn != null) {
                            TextButton(onClick = { dismissHonesty() }) {
                                Text("OK")
                            }
                        }
                        // Not gated on busy or preparing: the progress branch is checked first,
                        // and busy is only ever set from the preview.
                        TextButton(onClick = onDismiss) { Text("Cancel") }
                    }
                }
                else -> {
                    // Previews the original Uri, while the upload uses the cached copy.
                    AsyncImage(
                        model = imageUri,
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // Both the enabled flag and the click check stop closing while a post runs.
                    IconButton(
                        onClick = {
                            if (!busy) onDismiss()
                        },
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(8.dp),
                        enabled = !busy,
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel", tint = Color.White)
                    }
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .background(Color.Black.copy(alpha = 0.55f))
                            .padding(16.dp),
                    ) {
                        // Any edit clears the failure messages. supportingText shows the current
                        // character count, up to three visible lines of input.
                        OutlinedTextField(
                            value = caption,
                            onValueChange = {
                                caption = it
                                dismissHonesty()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Add a caption…") },
                            supportingText = { Text("${caption.length}") },
                            singleLine = false,
                            maxLines = 3,
                            shape = RoundedCornerShape(12.dp),
                            enabled = !busy,
                        )
                        // Both messages are hidden while busy. post clears them at its start and
                        // sets them again only when it fails.
                        softWarn?.let {
                            if (!busy) {
                                Text(
                                    it,
                                    color = Color(0xFFFFE082),
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.padding(top = 4.dp),
                                )
                            }
                        }
                        error?.let {
                            if (!busy) {
                                Text(
                                    it,
                                    color = MaterialTheme.colorScheme.errorContainer,
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.padding(top = 4.dp),
                                )
                                Row(
                                    modifier = Modifier.padding(top = 2.dp),
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // Retry sends the same cached file and the current caption
                                    // again.
                                    TextButton(
                                        onClick = { post() },
                                        enabled = !busy && imageFile != null,
                                    ) {
                                        Text("Retry")
                                    }
                                    TextButton(
                                        onClick = { dismissHonesty() },
                                        enabled = !busy,
                                    ) { Text("Dismiss") }
                                }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Drops the selection and all messages, so the chooser branch shows
                            // and a new photo must be prepared before Post is enabled again.
                            TextButton(
                                onClick = {
                                    error = null
                                    softWarn = null
                                    showChooser = true
                                    imageUri = null
                                    imageFile = null
                                    lastFailKind = null
                                },
                                enabled = !busy,
                            ) { Text("Retake") }
                            Spacer(Modifier.weight(1f))
                            if (busy) {
                                CircularProgressIndicator(
                                    modifier = Modifier.padding(end = 12.dp).size(22.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp,
                                )
                            }
                            // Enabled only when a prepared file exists and no post is in flight.
                            Button(
                                onClick = { post() },
                                enabled = !busy && imageFile != null,
                            ) { Text(if (busy) "Posting…" else "Post") }
                        }
                    }
                }
            }
        }
    }
}

/** Clears the error, the soft warning and the kind of the last failure (the dialogs' dismissHonesty). */
internal fun dismissHonesty(error: MutableState<String?>, softWarn: MutableState<String?>, lastFailKind: MutableState<String?>) {
    // Writes through the caller's states, so a composition reading them sees all three cleared
    // together.
    error.value = null
    softWarn.value = null
    lastFailKind.value = null
}

/** The photo dialog's post: posts the prepared file with its trimmed caption; the draft stays on failure. */
internal fun postPhoto(
    scope: CoroutineScope,
    imageFile: MutableState<File?>,
    lastFailKind: MutableState<String?>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    busy: MutableState<Boolean>,
    statuses: StatusRepository,
    caption: MutableState<String>,
    onPosted: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A missing file sets lastFailKind "prepare" and returns without setting busy or starting a
    // coroutine.
    val f = imageFile.value
    if (f == null) {
        lastFailKind.value = "prepare"
        error.value = "Photo missing. Choose again."
        softWarn.value = null
        return
    }
    // busy is set before the coroutine starts, so callers can disable their controls at once. It
    // is reset after either outcome.
    busy.value = true
    error.value = null
    softWarn.value = null
    lastFailKind.value = null
    scope.launch {
        delay(80)
        runCatching {
            // caption.value is read inside the coroutine after the delay, so edits made in between
            // are sent. A blank caption is sent as null.
            statuses.postImage(f, caption.value.trim().ifBlank { null })
        }.onSuccess { s ->
            if (!s.uuid.isNullOrBlank()) {
                onPosted()
                onDismiss()
            } else {
                lastFailKind.value = "post"
                softWarn.value = "Couldn't confirm publish · draft kept"
                error.value = "Couldn't confirm status was published."
            }
        }.onFailure { e ->
            lastFailKind.value = "post"
            softWarn.value = "Couldn't post · draft kept"
            error.value = ApiError.message(e).ifBlank { "Couldn't post photo status." }
        }
        busy.value = false
    }
}

/** The photo dialog's launchCamera: the rationale first without the permission, else the capture. */
internal fun launchCamera(
    context: Context,
    showCameraRationale: MutableState<Boolean>,
    takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraCaptureFile: MutableState<File?>,
    cameraCaptureUri: MutableState<Uri?>,
    error: MutableState<String?>,
    showChooser: MutableState<Boolean>,
) {
    // Without the camera permission only the rationale flag is raised. The caller has to show it
    // and request the permission itself.
    if (!AppPermissions.has(context, Manifest.permission.CAMERA)) {
        showCameraRationale.value = true
        return
    }
    try {
        // The capture target lives in the cache and is named by the current millisecond.
        val f = File(context.cacheDir, "status_cam_${System.currentTimeMillis()}.jpg")
        val stableUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
        cameraCaptureFile.value = f
        // Both states are written before launch so the TakePicture result handler can read and
        // clear them.
        cameraCaptureUri.value = stableUri
        takePicture.launch(stableUri)
    } catch (e: Throwable) {
        // Any failure from building the Uri or launching reopens the chooser with the exception
        // message, or a default when it has none.
        error.value = e.message ?: "Couldn't open camera"
        showChooser.value = true
    }
}

/*
 * Runs a full-screen dialog that takes a video from a shared Uri, the photo picker or the camera,
 * copies it to a local File off the main thread, plays it on a loop under a caption field, and
 * posts it through StatusRepository. All state is held in remembered Compose state. Every route
 * from a Uri to a usable draft goes through prepareUri, and postVideo works only once videoFile is
 * set. Camera capture goes through ensureCamera and then openCamera, whose launcher callback feeds
 * the recorded Uri back into prepareUri. Failures set error and softWarn and keep the dialog open
 * instead of closing it.
 */
package com.qualeno.messenger.ui.status

import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState
import android.Manifest
import android.content.Context
import android.net.Uri
import android.widget.VideoView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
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
 * Shows the compose dialog. With an initialUri it starts preparing that video and skips the
 * chooser. With preferCamera and nothing shared, it tries the camera on first composition. On a
 * confirmed post it calls onPosted and then onDismiss.
 */
@Composable
fun VideoStatusComposeDialog(
    statuses: StatusRepository,
    onDismiss: () -> Unit,
    onPosted: () -> Unit,
    initialUri: Uri? = null,
    preferCamera: Boolean = false,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds initialUri before any preparation has run. The spinner branch of the when below relies
    // on this non-null videoUri paired with a null videoFile.
    var videoUri by remember { mutableStateOf(initialUri) }
    // The copied file is the only thing postVideo sends, so the Post and Retry buttons stay
    // disabled while this is null.
    var videoFile by remember { mutableStateOf<File?>(null) }
    var caption by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var preparing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Non-blocking warning: draft + player stay visible
    var softWarn by remember { mutableStateOf<String?>(null) }
    // Starts true only when nothing was shared, so a shared video goes straight to preparation.
    var showChooser by remember { mutableStateOf(initialUri == null) }
    // captureUri and captureFile hold the pending camera target between openCamera and the
    // captureVideo callback, which reads and then clears them.
    var captureUri by remember { mutableStateOf<Uri?>(null) }
    var captureFile by remember { mutableStateOf<File?>(null) }
    var showCameraRationale by remember { mutableStateOf(false) }

    // Clears both messages. It is called when preparation starts, on every caption edit and from
    // the Dismiss button.
    fun dismissHonesty() {
        error = null
        softWarn = null
    }

    // Sets preparing so the spinner shows and outside taps cannot close the dialog. If the copy
    // fails, both videoUri and videoFile are set to null, so any earlier draft is dropped and the
    // chooser returns with the error.
    fun prepareUri(uri: Uri) {
        preparing = true
        showChooser = false
        dismissHonesty()
        scope.launch {
            // Short pause before copying the video on IO
            delay(40)
            // The copy runs on Dispatchers.IO, and a null result is the only failure signal this
            // code checks.
            val file = withContext(Dispatchers.IO) { prepareVideoFile(context, uri) }
            if (file == null) {
                error =
                    "Couldn’t prepare that video (too large, HEVC/4K, or unreadable). " +
                        "Try a shorter clip."
                videoUri = null
                videoFile = null
                showChooser = true
            } else {
                // videoUri and videoFile are set together only after the copy succeeds, so the
                // player never shows a Uri without a file to post.
                videoUri = uri
                videoFile = file
            }
            // Cleared after either branch so the when below can leave the spinner.
            preparing = false
        }
    }

    // Snapshots videoFile first; a null file only sets an error and launches nothing. busy then
    // disables the caption, Close, Discard and Post until the coroutine finishes.
    fun postVideo() {
        val file = videoFile
        if (file == null) {
            error = "Video missing. Choose again."
            return
        }
        busy = true
        error = null
        softWarn = null
        scope.launch {
            // Brief pause before the network call
            delay(80)
            val result = runCatching {
                statuses.postVideo(
                    file = file,
                    caption = caption.trim().ifBlank { null },
                )
            }
            result.onSuccess { dto ->
                if (dto.uuid.isNullOrBlank()) {
                    softWarn = "Couldn't confirm publish · draft kept"
                    error = "Couldn't confirm status was published."
                } else {
                    // onPosted runs before onDismiss, so callers see the post before the dialog
                    // closes.
                    onPosted()
                    onDismiss()
                }
            }
            result.onFailure { e ->
                softWarn = "Couldn't post · draft kept"
                // Falls back to a fixed text when ApiError.message returns blank.
                error = ApiError.message(e).ifBlank { "Couldn't post video status." }
            }
            // Reset after both outcomes. After a confirmed post it runs after onDismiss has
            // already been called.
            busy = false
        }
    }

    // The request at launch limits the picker to videos. A null Uri means the picker was
    // cancelled, and the chooser comes back only when there is no draft, so a cancelled re-pick
    // keeps the current video.
    val pickVideo = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri == null) {
            // User cancelled PhotoPicker — stay on same dialog (camera or chooser)
            if (videoFile == null) showChooser = true
            return@rememberLauncherForActivityResult
        }
        prepareUri(uri)
    }

    val captureVideo = rememberLauncherForActivityResult(
        ActivityResultContracts.CaptureVideo(),
    ) { saved ->
        val uri = captureUri
        val file = captureFile
        captureUri = null
        captureFile = null
        if (saved && uri != null) {
            prepareUri(uri)
        } else {
            // On a cancelled or failed recording the unused cache file is deleted, and runCatching
            // ignores any failure to delete it.
            runCatching { file?.delete() }
            if (videoFile == null) showChooser = true
        }
    }

    // Runs after the system permission prompt. A grant opens the camera at once; a denial shows
    // the warning over the chooser.
    val cameraPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            openCamera(context, captureVideo, { captureFile = it }, { captureUri = it }, { error = it }, { showChooser = it })
        } else {
            softWarn = "Camera permission needed for Status video"
            showChooser = true
        }
    }

    // Without the camera permission this only raises the rationale flag. The actual permission
    // request is sent from the rationale's confirm action.
    fun ensureCamera() {
        if (!AppPermissions.has(context, Manifest.permission.CAMERA)) {
            showCameraRationale = true
            return
        }
        openCamera(context, captureVideo, { captureFile = it }, { captureUri = it }, { error = it }, { showChooser = it })
    }

    // Keyed on initialUri, so a new shared Uri runs again. The guards stop a second copy when a
    // file already exists or one is in progress.
    LaunchedEffect(initialUri) {
        if (initialUri != null && videoFile == null && !preparing) {
            prepareUri(initialUri)
        }
    }

    // Auto-open camera when nothing was shared
    LaunchedEffect(Unit) {
        // Reads state at first composition. A shared Uri or an existing videoUri stops the
        // automatic camera.
        if (initialUri == null && videoUri == null && preferCamera) {
            showChooser = false
            ensureCamera()
        }
    }

    // Outside taps and back are ignored while posting or preparing. usePlatformDefaultWidth =
    // false lets the black Box fill the screen.
    Dialog(
        onDismissRequest = { if (!busy && !preparing) onDismiss() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Drawn in the same Dialog as the content. Each of its three actions clears the flag first
        // so it does not show again on recomposition.
        if (showCameraRationale) {
            PermissionRationaleDialog(
                title = "Camera for Status video",
                body = "Larkspur needs camera access to record video status updates.",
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

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
        ) {
            // Branch order matters. Preparing wins over everything, the chooser comes next, and
            // the player shows only when neither applies.
            when {
                // Also covers a shared video that has not started preparing yet
                preparing || (videoUri != null && videoFile == null && error == null && !showChooser) -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator(color = Color.White)
                        Text(
                            "Preparing video…",
                            modifier = Modifier.padding(top = 12.dp),
                            color = Color.White.copy(alpha = 0.8f),
                        )
                    }
                }
                // Also reached after a failed preparation, because that path sets videoUri to null
                // and showChooser to true.
                showChooser || videoUri == null -> {
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Shows the warning first, then the error, then the default title.
                        Text(
                            text = softWarn ?: error ?: "Add a video status",
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            "Record or pick a short video",
                            modifier = Modifier.padding(top = 8.dp),
                            color = Color.White.copy(alpha = 0.65f),
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(20.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Both buttons clear old messages before leaving the dialog for the
                            // camera or the picker.
                            Button(onClick = {
                                error = null
                                softWarn = null
                                ensureCamera()
                            }) {
                                Text("Record")
                            }
                            Button(onClick = {
                                error = null
                                softWarn = null
                                pickVideo.launch(
                                    PickVisualMediaRequest(
                                        ActivityResultContracts.PickVisualMedia.VideoOnly,
                                    ),
                                )
                            }) {
                                Text("Pick")
                            }
                        }
                        TextButton(onClick = onDismiss) { Text("Cancel") }
                    }
                }
                else -> {
                    // Copied into a local so the null check smart-casts inside the factory lambda.
                    val playUri = videoUri

                    if (playUri != null) {
                        // The Uri is set in factory, which runs when the view is created. Looping
                        // in the prepared listener restarts the clip when it ends.
                        AndroidView(
                            modifier = Modifier.fillMaxSize(),
                            factory = { ctx ->
                                VideoView(ctx).apply {
                                    setVideoURI(playUri)
                                    setOnPreparedListener { mp ->
                                        mp.isLooping = true
                                        start()
                                    }
                                }
                            },
                        )
                    }

                    // Both disabled and guarded in onClick, so closing while busy does nothing.
                    IconButton(
                        onClick = { if (!busy) onDismiss() },
                        enabled = !busy,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(8.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Cancel",
                            tint = Color.White,
                        )
                    }

                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .background(Color.Black.copy(alpha = 0.55f))
                            .padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // take(200) caps the caption, so pasting 250 characters keeps the first
                        // 200 and the counter reads 200/200. Every edit also clears the messages.
                        OutlinedTextField(
                            value = caption,
                            onValueChange = {
                                caption = it.take(200)
                                dismissHonesty()
                            },
                            modifier = Modifier
                                .fillMaxWidth(),
                            enabled = !busy,
                            maxLines = 3,
                            placeholder = { Text("Caption…") },
                            shape = RoundedCornerShape(12.dp),
                            supportingText = { Text("${caption.length}/200") },
                        )
                        // Both messages are hidden while busy; postVideo clears them at the start
                        // anyway.
                        if (softWarn != null && !busy) {
                            Text(
                                softWarn!!,
                                color = Color(0xFFFFE082),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        if (error != null && !busy) {
                            Text(
                                error!!,
                                color = MaterialTheme.colorScheme.errorContainer,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Retry calls the same postVideo, which takes the current caption
                                // and file again.
                                TextButton(
                                    onClick = { postVideo() },
                                    enabled = !busy && videoFile != null,
                                ) { Text("Retry") }
                                TextButton(onClick = { dismissHonesty() }) { Text("Dismiss") }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // Clears the draft and messages and returns to the chooser through the
                            // showChooser branch.
                            TextButton(
                                enabled = !busy,
                                onClick = {
                                    videoUri = null
                                    videoFile = null
                                    error = null
                                    softWarn = null
                                    showChooser = true
                                },
                            ) { Text("Discard") }
                            Spacer(Modifier.weight(1f))
                            if (busy) {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .padding(end = 12.dp)
                                        .size(22.dp),
                                    strokeWidth = 2.dp,
                                    color = Color.White,
                                )
                            }
                            // Enabled only when a copied file exists and no post is running.
                            Button(
                                enabled = !busy && videoFile != null,
                                onClick = { postVideo() },
                            ) { Text(if (busy) "Sending…" else "Post") }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Creates an mp4 in cacheDir named with the current millisecond time and turns it into a content
 * Uri through the FileProvider authority packageName + ".fileprovider" for the camera app to write
 * to. Any Throwable, such as getUriForFile rejecting a path not covered by the provider, becomes
 * an error and brings back the chooser.
 */
private fun openCamera(
    context: Context,
    captureVideo: ManagedActivityResultLauncher<Uri, Boolean>,
    setCaptureFile: (File) -> Unit,
    setCaptureUri: (Uri) -> Unit,
    setError: (String) -> Unit,
    setShowChooser: (Boolean) -> Unit,
) {
    try {
        val f = File(context.cacheDir, "status_vid_${System.currentTimeMillis()}.mp4")
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            f,
        )
        // The file and Uri are stored before launch, because the captureVideo callback reads them
        // to know what was recorded.
        setCaptureFile(f)
        setCaptureUri(uri)
        captureVideo.launch(uri)
    } catch (t: Throwable) {
        // Falls back to a fixed message when the Throwable has no message.
        setError(t.message ?: "Couldn't open video camera")
        setShowChooser(true)
    }
}

/** The video dialog's postVideo: posts the prepared file with its trimmed caption; the draft stays on failure. */
internal fun postVideo(
    scope: CoroutineScope,
    videoFile: MutableState<File?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    statuses: StatusRepository,
    caption: MutableState<String>,
    onPosted: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Reads the state once, so the coroutine posts this file even if the draft changes during the
    // delay.
    val file = videoFile.value
    if (file == null) {
        error.value = "Video missing. Choose again."
        return
    }
    // Same order as the dialog's local version: busy is set and messages cleared before launching.
    busy.value = true
    error.value = null
    softWarn.value = null
    scope.launch {
        delay(80)
        val result = runCatching {
            statuses.postVideo(
                file = file,
                caption = caption.value.trim().ifBlank { null },
            )
        }
        result.onSuccess { dto ->
            if (dto.uuid.isNullOrBlank()) {
                softWarn.value = "Couldn't confirm publish · draft kept"
                error.value = "Couldn't confirm status was published."
            } else {
                onPosted()
                onDismiss()
            }
        }
        result.onFailure { e ->
            softWarn.value = "Couldn't post · draft kept"
            error.value = ApiError.message(e).ifBlank { "Couldn't post video status." }
        }
        // Reset after both outcomes, including after onDismiss on success.
        busy.value = false
    }
}

/** The video dialog's ensureCamera: the rationale first without the permission, else the camera. */
internal fun ensureCamera(
    context: Context,
    showCameraRationale: MutableState<Boolean>,
    captureVideo: ManagedActivityResultLauncher<Uri, Boolean>,
    captureFile: MutableState<File?>,
    captureUri: MutableState<Uri?>,
    error: MutableState<String?>,
    showChooser: MutableState<Boolean>,
) {
    // A missing permission only raises the rationale flag; nothing is requested here.
    if (!AppPermissions.has(context, Manifest.permission.CAMERA)) {
        showCameraRationale.value = true
        return
    }
    // The setters write into the passed MutableState holders, so the captureVideo callback must
    // read those same holders.
    openCamera(context, captureVideo, { captureFile.value = it }, { captureUri.value = it }, { error.value = it }, { showChooser.value = it })
}

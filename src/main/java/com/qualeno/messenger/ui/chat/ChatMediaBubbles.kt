/*
 * Renders chat cards for video and document attachments and a full-screen dialog that plays a
 * video. The video card picks a playable URI, with the local fallback ahead of the remote one, and
 * loads a preview frame off the main thread. A tap on it goes to onOpen, or to onRequestDownload
 * when autoLoad is false ("gated"). The document card opens or saves the file through
 * MediaGallerySaver, with one busy flag and one status message shared by both actions. The dialog
 * caches the video to a file, may ask once for a fresh URL, and then plays the file in a
 * VideoView, with external-player and share fallbacks built by the private intent helpers at the
 * end.
 */
package com.qualeno.messenger.ui.chat

import android.graphics.Bitmap
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.content.FileProvider
import com.qualeno.messenger.data.MediaGallerySaver
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.SavedMediaKind
import com.qualeno.messenger.data.VideoThumbHelper
import com.qualeno.messenger.ui.theme.GlColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Corner shape of the whole media card; the 56dp video thumbnail uses the smaller shape below.
 */
private val WaMediaShape = RoundedCornerShape(8.dp)
private val WaMediaThumbShape = RoundedCornerShape(6.dp)

/**
 * Video attachment card: a thumbnail with a play badge, a title, a status line, then the time/tick
 * row. A tap does nothing when there is neither a playable URI nor gating.
 */
@Composable
fun ChatVideoBubble(
    mediaUrl: String?,
    durationMs: Long?,
    mine: Boolean,
    time: String = "",
    tick: String? = null,
    onOpen: (String) -> Unit,
    autoLoad: Boolean = true,
    onRequestDownload: (() -> Unit)? = null,
    localFallbackUrl: String? = null,
) {
    val ctx = LocalContext.current
    val url = MediaUrlHelper.absolute(mediaUrl)
    // If absolute() yields null, the raw fallback is kept only when it already starts with file:
    // or content: (case-insensitive).
    val local = MediaUrlHelper.absolute(localFallbackUrl)
        ?: localFallbackUrl?.takeIf { it.startsWith("file:", true) || it.startsWith("content:", true) }
    // The remote URL is only used when it is not itself a local file/content URI.
    val playUri = local ?: url?.takeIf {
        !it.startsWith("file:", true) && !it.startsWith("content:", true)
    }
    // Gated cards load nothing and turn a tap into a download request.
    val gated = !autoLoad
    // Keyed on playUri, so a new URI drops the old frame before the effect below loads the next
    // one.
    var frame by remember(playUri) { mutableStateOf<Bitmap?>(null) }
    // Restarts whenever playUri or gating changes. A gated or blank URI clears the frame instead
    // of loading one.
    LaunchedEffect(playUri, gated) {
        if (gated || playUri.isNullOrBlank()) {
            frame = null
            return@LaunchedEffect
        }
        // Frame extraction runs on the IO dispatcher. Any exception becomes null, which leaves
        // only the play badge in the thumbnail box.
        frame = withContext(Dispatchers.IO) {
            runCatching { VideoThumbHelper.frameAt(ctx, playUri) }.getOrNull()
        }
    }
    // Integer seconds as m:ss. For example, 125_400 ms gives s = 125 and "2:05". Null gives
    // "0:00", and negative values clamp to "0:00".
    val label = remember(durationMs) {
        val ms = durationMs ?: 0L
        val s = (ms / 1000).coerceAtLeast(0L)
        "%d:%02d".format(s / 60, s % 60)
    }
    // Enabled when there is something to play, or when gated, since a gated tap asks for a
    // download.
    val canOpen = !playUri.isNullOrBlank() || gated
    Column(
        modifier = Modifier.widthIn(min = 180.dp, max = 280.dp),
    ) {
    // The tappable card: thumbnail, then a title column that takes the remaining width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(WaMediaShape)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))
            .clickable(enabled = canOpen) {
                // Gating wins even if a playUri exists, so no playback starts before the caller
                // allows it.
                if (gated) onRequestDownload?.invoke()
                else playUri?.let(onOpen)
            }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The thumbnail background is dimmed when gated, because no frame is drawn in that state.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(WaMediaThumbShape)
                .background(
                    if (gated) MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
                    else MaterialTheme.colorScheme.surfaceVariant,
                ),
            contentAlignment = Alignment.Center,
        ) {
            val bmp = frame
            // Checking gated here keeps a frame that is still stored from being drawn before the
            // effect clears it.
            if (bmp != null && !gated) {
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // The play badge is always drawn on top of the frame. Its fill depends on whether the
            // message is the user's own.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(
                        if (mine) GlColors.Primary.copy(alpha = 0.9f)
                        else MaterialTheme.colorScheme.primary.copy(alpha = 0.9f),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Play video",
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Video",
                fontWeight = FontWeight.SemiBold,
            )
            // Status precedence: gated prompt, then the duration when it is positive, then "Tap to
            // play" if a URI exists, otherwise "Unavailable". A 0 ms duration with a URI shows
            // "Tap to play".
            Text(
                text = when {
                    gated -> "Tap to download video"
                    (durationMs ?: 0L) > 0L -> label
                    !playUri.isNullOrBlank() -> "Tap to play"
                    else -> "Unavailable"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
        // Right-aligned under the card, with time and tick passed through unchanged.
        ChatBubbleMetaRow(
            time = time,
            tick = tick,
            mine = mine,
            modifier = Modifier.align(Alignment.End),
        )
    }
}

/**
 * Document attachment card. A tap opens the file through openCached, and the "Save document"
 * button saves it through saveFromUrl. Both set the same busy flag and write their result into the
 * same status line.
 */
@Composable
fun ChatDocumentBubble(
    mediaUrl: String?,
    fileName: String?,
    mimeType: String? = null,
    mine: Boolean,
    time: String = "",
    tick: String? = null,
    autoLoad: Boolean = true,
    onRequestDownload: (() -> Unit)? = null,
    visibleInGallery: Boolean = true,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val abs = MediaUrlHelper.absolute(mediaUrl)
    // Both states are keyed on abs, so a different URL starts idle with no message.
    val busy = remember(abs) { mutableStateOf(false) }
    val statusMsg = remember(abs) { mutableStateOf<String?>(null) }
    val gated = !autoLoad
    // A null or blank name becomes "Document". This label is also passed as the file name to
    // openCached and saveFromUrl.
    val name = fileName?.takeIf { it.isNotBlank() } ?: "Document"
    val canOpen = !abs.isNullOrBlank() || gated
    Column(
        modifier = Modifier.widthIn(min = 200.dp, max = 280.dp),
    ) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(WaMediaShape)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))
            .clickable(enabled = canOpen && !busy.value) {
                if (gated) {
                    onRequestDownload?.invoke()
                } else if (!abs.isNullOrBlank() && !busy.value) {
                    // busy is set before the launch so a second tap is rejected by the guard. The
                    // old message is cleared so a stale result does not linger.
                    busy.value = true
                    statusMsg.value = null
                    scope.launch {
                        // Success shows "Opened"; failure shows the message returned by
                        // openCached. busy is reset in both cases.
                        val opened = MediaGallerySaver.openCached(ctx, abs, name, mimeType)
                        statusMsg.value = if (opened.ok) "Opened" else opened.message
                        busy.value = false
                    }
                }
            }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Icon circle: dimmed when gated, otherwise coloured by ownership.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(
                    when {
                        gated -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
                        mine -> GlColors.Primary
                        else -> MaterialTheme.colorScheme.primary
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner stands in for the icon during both opening and saving.
            if (busy.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Description,
                    contentDescription = "Document",
                    tint = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                name,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Status precedence: gated, then no URL, then busy, then the idle prompt.
            Text(
                text = when {
                    gated -> "Tap to download document"
                    abs.isNullOrBlank() -> "Unavailable"
                    busy.value -> "Opening…"
                    else -> "Tap to open"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
        // The last open or save result stays under the card until the next action or a change of
        // URL.
        statusMsg.value?.let { msg ->
            Text(
                text = msg,
                modifier = Modifier.padding(top = 2.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The save action is offered only for an ungated card with a URL.
        if (!abs.isNullOrBlank() && !gated) {
            TextButton(
                onClick = {
                    if (gated) {
                        onRequestDownload?.invoke()
                    } else if (!abs.isNullOrBlank() && !busy.value) {
                        busy.value = true
                        statusMsg.value = null
                        scope.launch {
                            // abs!! is not null here because the branch checked it. Whatever the
                            // outcome, the returned message is shown and busy is cleared.
                            val result = MediaGallerySaver.saveFromUrl(
                                ctx, abs!!, SavedMediaKind.Document, name,
                                visibleInGallery,
                            )
                            statusMsg.value = result.message
                            busy.value = false
                        }
                    }
                },
                enabled = !busy.value,
            ) { Text("Save document") }
        }
        // Same meta row as the video card, right-aligned under everything else.
        ChatBubbleMetaRow(
            time = time,
            tick = tick,
            mine = mine,
            modifier = Modifier.align(Alignment.End),
        )
    }
}

/**
 * Full-screen player. It shows a spinner while a local copy is prepared, then a VideoView on that
 * file, or an error panel with Retry and an external-player option.
 */
@Composable
fun FullscreenVideoDialog(
    url: String,
    onDismiss: () -> Unit,
    messageUuid: String? = null,
    onRefreshMediaUrl: (suspend (String) -> String?)? = null,
) {
    val ctx = LocalContext.current
    // Starts at url and may be replaced by a refreshed URL. Keying on url resets it when the
    // caller passes a new one.
    var currentUrl by remember(url) { mutableStateOf(url) }
    // Falls back to the raw string when absolute() gives null, so abs is never null.
    val abs = MediaUrlHelper.absolute(currentUrl) ?: currentUrl
    // These three states are keyed on abs, so switching to a refreshed URL resets them to a fresh
    // "preparing" state.
    var localFile by remember(abs) { mutableStateOf<File?>(null) }
    var preparing by remember(abs) { mutableStateOf(true) }
    var prepError by remember(abs) { mutableStateOf<String?>(null) }
    // Bumped by Retry and after a refresh to rerun the effect even when abs is unchanged.
    var reloadNonce by remember { mutableStateOf(0) }
    // Allows at most one refresh per url. Retry does not reset it, so later retries reuse the
    // current URL.
    var refreshedFromGateway by remember(url) { mutableStateOf(false) }
    // Holds the VideoView made by the factory so disposal can stop it.
    val videoViewHolder = remember { mutableStateOf<VideoView?>(null) }

    // Runs on every new abs and every nonce bump, and starts each attempt from a clean "preparing"
    // state.
    LaunchedEffect(abs, reloadNonce) {
        preparing = true
        prepError = null
        localFile = null
        // The last path segment without the query: "a/b/clip.mp4?x=1" gives "clip.mp4". A path
        // ending in '/' gives null.
        val name = abs.substringBefore('?').substringAfterLast('/').takeIf { it.isNotBlank() }
        val cached = MediaGallerySaver.cacheForPlayback(
            ctx,
            abs,
            name,
            SavedMediaKind.Video,
            12000,
            25000,
        )
        // A missing or zero-length file counts as a failed download.
        if (cached != null && cached.exists() && cached.length() > 0L) {
            localFile = cached
            preparing = false
            return@LaunchedEffect
        }
        // The media URL may have expired; ask for a fresh one once and retry.
        val uuid = messageUuid?.takeIf { it.isNotBlank() }
        val fetch = onRefreshMediaUrl
        // Refresh needs a non-blank message id and a callback. An exception from the callback
        // counts as no new URL.
        if (!refreshedFromGateway && uuid != null && fetch != null) {
            refreshedFromGateway = true
            val fresh = runCatching { fetch(uuid) }.getOrNull()?.takeIf { it.isNotBlank() }
            // Returning here leaves preparing true, so the spinner stays up while the effect
            // reruns on the new URL. A URL identical to the current one falls through to the
            // error.
            if (fresh != null && fresh != currentUrl) {
                currentUrl = fresh
                reloadNonce++
                return@LaunchedEffect
            }
        }
        // Reached when caching failed and no usable refresh was possible.
        prepError = "Could not download video"
        preparing = false
    }
    // A local copy, so the lambdas below see a stable non-null File after the check.
    val view = localFile
    // Keyed on Unit, so it runs once, when the dialog leaves composition, and stops whichever
    // VideoView is current.
    DisposableEffect(Unit) {
        onDispose {
            videoViewHolder.value?.stopPlayback()
            videoViewHolder.value = null
        }
    }
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnClickOutside = true,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart,
        ) {
            // Exactly one of three states is shown: preparing, playing, or error.
            when {
                preparing -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                    )
                    Text(
                        "Loading video…",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(top = 72.dp),
                        color = Color.White.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // Playback needs a file and no error. A playback error sets prepError, which
                // switches to the error panel and removes this view.
                view != null && prepError == null -> {
                    AndroidView(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp)
                            .heightIn(min = 200.dp),
                        factory = {
                            VideoView(it).apply {
                                // The controller is anchored to the video view, which supplies the
                                // on-screen play, pause and seek controls.
                                val mc = MediaController(it)
                                mc.setAnchorView(this)
                                setMediaController(mc)
                                // Returning true marks the error as handled. The what/extra codes
                                // go into the error text.
                                setOnErrorListener { _, what, extra ->
                                    prepError = "Playback error ($what/$extra)"
                                    true
                                }
                                videoViewHolder.value = this
                            }
                        },
                        update = { vv ->
                            if (vv.tag != view.absolutePath) {
                                // update also runs on recomposition. Tagging the view with the
                                // path means only a different file reloads and restarts playback.
                                vv.tag = view.absolutePath
                                vv.setVideoPath(view.absolutePath)
                                vv.start()
                            }
                        },
                    )
                }
                else -> {
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            prepError ?: "Video unavailable",
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Reruns the download effect. No further URL refresh happens, because the
                        // once-only flag stays set.
                        TextButton(onClick = { reloadNonce++ }) { Text("Retry") }
                        // localFile is non-null here only when playback itself failed. After a
                        // failed download, the remote URL is opened instead.
                        TextButton(
                            onClick = {
                                val openPath = localFile
                                if (openPath != null) {
                                    // Any failure building the content URI or starting the viewer
                                    // falls back to viewing the remote URL.
                                    runCatching {
                                        // The authority must match the FileProvider declared for
                                        // the app, or getUriForFile throws.
                                        val uri = FileProvider.getUriForFile(
                                            ctx,
                                            "${ctx.packageName}.fileprovider",
                                            openPath,
                                        )
                                        ctx.startActivity(
                                            android.content.Intent(
                                                android.content.Intent.ACTION_VIEW,
                                            ).apply {
                                                // The MIME type comes from the URL's extension, not
                                                // from the cached file.
                                                setDataAndType(uri, MediaUrlHelper.mimeForUrl(abs))
                                                // The read grant lets the viewer open the content
                                                // URI. NEW_TASK allows starting it from a
                                                // non-activity context.
                                                addFlags(
                                                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                                        android.content.Intent.FLAG_ACTIVITY_NEW_TASK,
                                                )
                                            },
                                        )
                                    }.onFailure { ctx.startActivity(MediaUrlHelper.viewIntent(abs)) }
                                } else {
                                    ctx.startActivity(MediaUrlHelper.viewIntent(abs))
                                }
                            },
                        ) { Text("Open in external player") }
                    }
                }
            }
            // Offered only while a playable file is on screen.
            if (!preparing && view != null && prepError == null) {
                TextButton(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(12.dp),
                    onClick = { localFile?.let { shareVideoFile(it, ctx) } },
                ) { Text("Save to Movies") }
            }
            // Always shown, so the dialog can be closed from any state.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = Color.White,
                )
            }
        }
    }
}

/** MIME type of a media URL from its file extension (query and fragment ignored); any video type when unknown. */
private fun MediaUrlHelper.mimeForUrl(url: String): String {
    // Query and fragment are cut off first so they cannot hide the extension. The extension is
    // lowercased before lookup, so "clip.MP4?x=1" gives "mp4" and then "video/mp4".
    val ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url.substringBefore('?').substringBefore('#'))
    return ext?.takeIf { it.isNotBlank() }
        ?.let { android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase()) }
        ?: "video/*"
}

/** An ACTION_VIEW intent for a remote media URL, startable from any context. */
private fun MediaUrlHelper.viewIntent(url: String): android.content.Intent =
    android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
        // The remote URL is handed to whichever app handles the type. NEW_TASK is needed when ctx
        // is not an activity.
        setDataAndType(android.net.Uri.parse(url), mimeForUrl(url))
        addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    }

/**
 * Hands the downloaded video to the share sheet (through the app's FileProvider), where the user
 * picks where it goes, e.g. a gallery or files app that keeps it under Movies.
 */
private fun shareVideoFile(file: File, ctx: android.content.Context) {
    // Any failure, such as a missing provider setup or no app to receive the share, is swallowed
    // and the call does nothing.
    runCatching {
        // Same authority as the external-player path in the dialog.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        val send = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
            type = "video/*"
            putExtra(android.content.Intent.EXTRA_STREAM, uri)
            // The receiver can read the content URI only through this grant. The chooser also gets
            // NEW_TASK so it can start from any context.
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        ctx.startActivity(
            android.content.Intent.createChooser(send, "Save video").addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/*
 * Renders chat photo messages in Compose and picks between a remote URL and a local file or
 * content copy of the same image. A set of per-message state holders tracks which source is shown,
 * how many reloads have happened, and which fallbacks have been used. A 10-second watchdog and
 * Coil's error slot both read and write these holders to switch sources or start a one-off
 * download through persistReceivedImage. The file also has a fullscreen viewer dialog with an
 * optional save button, and a VoiceNotePlayer wrapper that forwards to the voice package.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.qualeno.messenger.data.LocalReceivedMediaCache
import com.qualeno.messenger.data.MediaGallerySaver
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.SavedMediaKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Photo message: [imageUrl] is resolved via [MediaUrlHelper.absolute]; a local copy
 * ([localFallbackUrl] or a downloaded file) is preferred when one exists.
 */
@Composable
fun ChatImageMessage(
    imageUrl: String?,
    caption: String?,
    time: String,
    tick: String?,
    mine: Boolean,
    onOpen: (String) -> Unit,
    modifier: Modifier = Modifier,
    autoLoad: Boolean = true,
    onRequestDownload: (() -> Unit)? = null,
    localFallbackUrl: String? = null,
    messageUuid: String? = null,
) {
    val context = LocalContext.current
    val remote = MediaUrlHelper.absolute(imageUrl)?.takeUnless {
        it.startsWith("file:", ignoreCase = true) || it.startsWith("content:", ignoreCase = true)
    }
    // Holds the URI returned by persistReceivedImage; keying on remote and messageUuid drops it
    // when the bubble is reused for another message or URL.
    val downloadedLocal = remember(remote, messageUuid) { mutableStateOf<String?>(null) }
    // Local candidate order: the resolved localFallbackUrl, then the raw localFallbackUrl if it
    // carries a file/content scheme, then imageUrl if it resolves to such a scheme.
    val localPrimary = MediaUrlHelper.absolute(localFallbackUrl)
        ?: localFallbackUrl?.takeIf {
            it.startsWith("file:", ignoreCase = true) || it.startsWith("content:", ignoreCase = true)
        }
        ?: MediaUrlHelper.absolute(imageUrl)?.takeIf {
            it.startsWith("file:", ignoreCase = true) || it.startsWith("content:", ignoreCase = true)
        }
    // A freshly downloaded copy outranks every other local candidate.
    val local = downloadedLocal.value ?: localPrimary
    val ready = local ?: remote
    // Only when neither a local nor a remote source exists does the bubble show a text placeholder
    // instead of an image box.
    if (ready.isNullOrBlank()) {
        Text(
            "Photo unavailable",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            style = MaterialTheme.typography.bodySmall,
        )
        return
    }
    // Manual-download mode shows a tap target instead of loading; if onRequestDownload is null,
    // the tap does nothing.
    if (!autoLoad) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = 120.dp, max = 200.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable { onRequestDownload?.invoke() },
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.BrokenImage, contentDescription = null)
                Spacer(Modifier.height(6.dp))
                Text("Tap to download photo", style = MaterialTheme.typography.labelMedium)
            }
        }
        // The caption still shows under the placeholder, but without the time/tick row.
        if (!caption.isNullOrBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(caption)
        }
        return
    }

    // Load/retry state is kept per message.
    val imageLoadReady = remember(messageUuid) { mutableStateOf(false) }
    // Unlike the holders around it, this one has no key, so it survives a messageUuid change; the
    // watchdog resets it to false each time it restarts.
    val loadStuck = remember { mutableStateOf(false) }
    // Prefer the local copy first when one exists.
    val preferLocal = remember(messageUuid) { mutableStateOf(local.isNullOrBlank().not()) }
    // Bumped on every source switch or retry; it keys the watchdog, the remembered request and the
    // Coil cache keys, so each bump forces a fresh load.
    val loadAttempt = remember(messageUuid) { mutableStateOf(0) }
    // Each tried flag and downloadAttempted is one-shot per message, which keeps the automatic
    // fallbacks from looping between sources.
    val triedLocalFallback = remember(messageUuid) { mutableStateOf(false) }
    val triedRemoteFallback = remember(messageUuid) { mutableStateOf(false) }
    val downloadAttempted = remember(messageUuid) { mutableStateOf(false) }
    // Example: preferLocal true but local null falls to remote; preferLocal false with a blank
    // remote falls to local; if both are blank, ready is used.
    val displayUrl =
        when {
            preferLocal.value && !local.isNullOrBlank() -> local
            !remote.isNullOrBlank() -> remote
            local != null -> local
            else -> ready
        }

    // Watchdog: after 10 s without success, flip to the other source, download once, or show tap-to-retry.
    LaunchedEffect(displayUrl, loadAttempt.value, imageLoadReady.value) {
        // Success flips imageLoadReady, which is a key here, so the effect restarts and ends at
        // this check.
        if (imageLoadReady.value) return@LaunchedEffect
        loadStuck.value = false
        // Changing displayUrl or loadAttempt cancels this delay, so every source switch starts a
        // new 10-second window.
        delay(10_000)
        if (imageLoadReady.value) return@LaunchedEffect
        loadStuck.value = true
        // This branch runs when the remote source is showing. It gives up, leaving the
        // tap-to-reload box, once both sources are used up.
        // Otherwise it marks the remote as tried, makes one download attempt, and then falls back
        // to an untried local copy.
        if (!preferLocal.value) {
            if (triedRemoteFallback.value) return@LaunchedEffect
            triedRemoteFallback.value = true
            if (!downloadAttempted.value) {
                downloadAttempted.value = true
                // Returns null when remote is null, not http(s), or the download fails, so the
                // code then falls through to the local-copy check.
                val saved = persistReceivedImage(context, remote, messageUuid)
                if (!saved.isNullOrBlank()) {
                    downloadedLocal.value = saved
                    preferLocal.value = true
                    // Incrementing loadAttempt restarts this effect and rebuilds the request
                    // against the downloaded file.
                    loadAttempt.value += 1
                    return@LaunchedEffect
                }
            }
            // The local and remote values here are the ones captured at composition, not re-read
            // after the download attempt.
            if (!local.isNullOrBlank() && !triedLocalFallback.value) {
                preferLocal.value = true
                loadAttempt.value += 1
            }
            return@LaunchedEffect
        }
        // This is a stall on the local copy. It switches to the remote if one exists and
        // hasn't been tried. With no remote, it makes the single download attempt instead.
        triedLocalFallback.value = true
        // If neither branch applies, nothing changes and loadStuck stays true, so the loading slot
        // keeps showing the tap-to-reload box.
        when {
            !remote.isNullOrBlank() && !triedRemoteFallback.value -> {
                preferLocal.value = false
                loadAttempt.value += 1
            }
            !downloadAttempted.value -> {
                downloadAttempted.value = true
                val saved = persistReceivedImage(context, remote, messageUuid)
                if (saved != null) {
                    downloadedLocal.value = saved
                    preferLocal.value = true
                    loadAttempt.value += 1
                }
            }
        }
    }

    // Disk-cache bypass only on explicit retries (loadAttempt > 0), never on first paint.
    val request =
        remember(displayUrl, loadAttempt.value) {
            ImageRequest.Builder(context)
                .data(displayUrl)
                .crossfade(true)
                .size(1280)
                .memoryCacheKey("$displayUrl#${loadAttempt.value}")
                .diskCacheKey("$displayUrl#${loadAttempt.value}")
                .memoryCachePolicy(if (loadAttempt.value > 0) CachePolicy.DISABLED else CachePolicy.ENABLED)
                .diskCachePolicy(if (loadAttempt.value > 0) CachePolicy.DISABLED else CachePolicy.ENABLED)
                .networkCachePolicy(CachePolicy.ENABLED)
                .build()
        }

    // Tapping opens whichever source is currently displayed, which may be the local copy rather
    // than imageUrl.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp, max = 280.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable { onOpen(displayUrl) },
        contentAlignment = Alignment.TopStart,
    ) {
        // The loading slot shows a spinner until the watchdog sets loadStuck, then switches to a
        // tappable reload box.
        SubcomposeAsyncImage(
            model = request,
            contentDescription = "Image",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            loading = {
                if (loadStuck.value) {
                    // The tap handler gets the same sources and state holders that
                    // tryAlternateLoadSource takes.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable(
                                onClick = FlipOrRetryAction(
                                    remote,
                                    local,
                                    imageLoadReady,
                                    triedLocalFallback,
                                    triedRemoteFallback,
                                    downloadAttempted,
                                    loadStuck,
                                    preferLocal,
                                    loadAttempt,
                                ),
                            )
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Default.BrokenImage,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.error,
                            )
                            Text("Tap to reload photo", style = MaterialTheme.typography.labelSmall)
                        }
                    }
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            strokeWidth = 2.dp,
                        )
                    }
                }
            },
            success = {
                LaunchedEffect(Unit) { imageLoadReady.value = true }
                SubcomposeAsyncImageContent()
            },
            error = {
                // On error, try the other source once, then a one-off download.
                LaunchedEffect(displayUrl, preferLocal.value, downloadAttempted.value, imageLoadReady.value) {
                    // Keys include downloadAttempted and preferLocal, so the effect runs again
                    // after each step; the guard stops it once any load has succeeded.
                    if (imageLoadReady.value) return@LaunchedEffect
                    // The first branch reloads the same local URI with a new attempt number, which
                    // bypasses Coil's caches. Later branches swap local to remote, swap remote to
                    // local, and finally try the single download.
                    when {
                        preferLocal.value && !local.isNullOrBlank() && !triedLocalFallback.value -> {
                            triedLocalFallback.value = true
                            loadAttempt.value += 1
                        }
                        preferLocal.value && !remote.isNullOrBlank() && !triedRemoteFallback.value -> {
                            preferLocal.value = false
                            loadAttempt.value += 1
                            triedRemoteFallback.value = true
                        }
                        !preferLocal.value && !local.isNullOrBlank() && !triedLocalFallback.value -> {
                            preferLocal.value = true
                            loadAttempt.value += 1
                            triedLocalFallback.value = true
                        }
                        !downloadAttempted.value -> {
                            downloadAttempted.value = true
                            // If the download yields nothing, no state changes, so the error box
                            // stays until the user taps it.
                            val saved = persistReceivedImage(context, remote, messageUuid)
                            if (!saved.isNullOrBlank()) {
                                downloadedLocal.value = saved
                                preferLocal.value = true
                                loadAttempt.value += 1
                            }
                        }
                    }
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(
                            onClick = NestedFlipOrRetryAction(
                                remote,
                                local,
                                imageLoadReady,
                                triedLocalFallback,
                                triedRemoteFallback,
                                downloadAttempted,
                                loadStuck,
                                preferLocal,
                                loadAttempt,
                            ),
                        )
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Default.BrokenImage,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.error,
                        )
                        Text("Tap to reload photo", style = MaterialTheme.typography.labelSmall)
                    }
                }
            },
        )
        // The time/tick row sits over the image only when there is no caption; with a caption it
        // goes under the caption text instead.
        if (caption.isNullOrBlank()) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.Black.copy(alpha = 0.45f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                ChatBubbleMetaRow(
                    time = time,
                    tick = tick,
                    mine = mine,
                    lightOnDark = true,
                )
            }
        }
    }
    if (!caption.isNullOrBlank()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(Modifier.height(4.dp))
            Text(caption)
            ChatBubbleMetaRow(
                time = time,
                tick = tick,
                mine = mine,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 2.dp),
            )
        }
    }
}

internal fun tryAlternateLoadSource(
    remote: String?,
    local: String?,
    imageLoadReady: MutableState<Boolean>,
    triedLocalFallback: MutableState<Boolean>,
    triedRemoteFallback: MutableState<Boolean>,
    downloadAttempted: MutableState<Boolean>,
    loadStuck: MutableState<Boolean>,
    preferLocal: MutableState<Boolean>,
    loadAttempt: MutableState<Int>,
) {
    // After a success, a tap changes nothing.
    if (imageLoadReady.value) return
    triedLocalFallback.value = false
    triedRemoteFallback.value = false
    downloadAttempted.value = false
    loadStuck.value = false
    when {
        preferLocal.value && !remote.isNullOrBlank() -> {
            preferLocal.value = false
            loadAttempt.value += 1
        }
        !preferLocal.value && !local.isNullOrBlank() -> {
            preferLocal.value = true
            loadAttempt.value += 1
        }
        else -> loadAttempt.value += 1
    }
}

@Composable
fun FullscreenImageDialog(
    url: String,
    onDismiss: () -> Unit,
    onSave: (() -> Unit)? = null,
    saving: Boolean = false,
) {
    // Falls back to the raw url when MediaUrlHelper.absolute returns null.
    val abs = MediaUrlHelper.absolute(url) ?: url
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // A tap anywhere on the black backdrop dismisses; the button row is drawn later, so it
        // sits on top.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable { onDismiss() },
            contentAlignment = Alignment.TopStart,
        ) {
            AsyncImage(
                model = abs,
                contentDescription = "Full image",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                contentScale = ContentScale.Fit,
            )
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (onSave != null) {
                    // The save button is disabled while a save is running, and its label shows the
                    // progress.
                    TextButton(
                        onClick = onSave,
                        enabled = !saving,
                    ) {
                        Text(if (saving) "Saving…" else "Save", color = Color.White)
                    }
                }
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                }
            }
        }
    }
}

/**
 * Downloads a remote image into app storage on the IO dispatcher and returns a URI string for the
 * saved file, or null if nothing usable was saved.
 */
internal suspend fun persistReceivedImage(
    context: Context,
    remote: String?,
    messageUuid: String?,
): String? {
    val url = remote ?: return null
    // The "http" prefix check admits both http and https; any other scheme returns null without
    // touching the network.
    if (!url.startsWith("http", ignoreCase = true)) return null
    val local = withContext(Dispatchers.IO) {
        // runCatching turns any exception from the download, such as a timeout after the 8 s
        // connect or 12 s read limit, into null.
        runCatching {
            val name = url.substringBefore('?').substringAfterLast('/').takeIf { it.contains('.') && it.length in 3..120 }
                ?: "photo.jpg"
            MediaGallerySaver.cacheForPlayback(
                context = context,
                remoteUrl = url,
                displayName = name,
                kind = SavedMediaKind.Image,
                connectTimeoutMs = 8_000,
                readTimeoutMs = 12_000,
            )
        }.getOrNull()
    }
    // A missing file, or one of 64 bytes or fewer, counts as a failed download.
    if (local == null || !local.exists() || local.length() <= 64L) return null
    // With a non-blank messageUuid, the file is registered in LocalReceivedMediaCache under the
    // trimmed id and that result is returned; if the cache returns null, the plain file URI is
    // used.
    val key = messageUuid?.trim().orEmpty()
    if (key.isBlank()) return local.toURI().toString()
    return withContext(Dispatchers.IO) {
        LocalReceivedMediaCache(context).remember(key, local)
    } ?: local.toURI().toString()
}

@Composable
fun VoiceNotePlayer(
    url: String,
    durationMs: Long?,
    autoLoad: Boolean = true,
    onRequestDownload: (() -> Unit)? = null,
    externalPaused: Boolean = false,
    useMusicAudioAttributes: Boolean = false,
    onDurationKnown: ((Long) -> Unit)? = null,
    onPlayingChanged: ((Boolean) -> Unit)? = null,
) {
    // The fully qualified name is needed because an unqualified call would resolve to this same
    // function and recurse; every argument is passed through unchanged.
    com.qualeno.messenger.ui.voice.VoiceNotePlayer(
        url = url,
        durationMs = durationMs,
        autoLoad = autoLoad,
        onRequestDownload = onRequestDownload,
        externalPaused = externalPaused,
        useMusicAudioAttributes = useMusicAudioAttributes,
        onDurationKnown = onDurationKnown,
        onPlayingChanged = onPlayingChanged,
    )
}

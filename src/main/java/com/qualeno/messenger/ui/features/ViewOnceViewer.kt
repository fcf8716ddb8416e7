/*
 * Renders the view-once media flow in Compose. It covers a locked chat bubble that invites opening
 * or shows busy, error and empty states, a full-screen dialog that plays or shows the opened item,
 * a tombstone bubble after use, and a small status chip for the sender's side. While the viewer
 * dialog is in composition, it sets FLAG_SECURE on the hosting activity's window and listens to
 * the media store for image changes. When it leaves, it undoes both and deletes the given local
 * file. The locked bubble asks ViewOnceHonesty for a UiState and picks its layout and texts from
 * it; most wording comes from ViewOnceLabels, and all state changes travel back to the caller only
 * through the passed-in callbacks.
 */
package com.qualeno.messenger.ui.features

import android.app.Activity
import android.database.ContentObserver
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import android.widget.VideoView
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RemoveRedEye
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.qualeno.messenger.crypto.ViewOnceHonesty
import com.qualeno.messenger.crypto.ViewOnceHonesty.BusyKind
import com.qualeno.messenger.crypto.ViewOnceHonesty.UiState
import com.qualeno.messenger.crypto.ViewOnceMediaOpen
import com.qualeno.messenger.data.MediaUrlHelper
import java.io.File

/**
 * Shows one opened view-once item full screen. mediaType picks the renderer: "audio" and "voice"
 * play through MediaPlayer, "video" and "video_note" through a VideoView, and any other value
 * loads as an image. The back key, a tap outside, a tap anywhere on the content and the close
 * button all call onDismiss. The caller must then remove this composable so that the cleanup in
 * onDispose runs; deleteLocalFile, when given, is deleted at that point whether or not playback
 * finished.
 */
@Composable
fun ViewOnceSecureViewer(
    mediaUrl: String,
    mediaType: String,
    expiresHint: String? = null,
    deleteLocalFile: File? = null,
    onDismiss: () -> Unit,
    onPossibleScreenshot: (() -> Unit)? = null,
) {
    val ctx = LocalContext.current
    val view = LocalView.current
    // When MediaUrlHelper.absolute returns null, the raw mediaUrl is used unchanged, so a value it
    // cannot resolve still reaches the player or image loader as given.
    val absUrl = MediaUrlHelper.absolute(mediaUrl) ?: mediaUrl
    // Set only by the content observer and never reset inside the viewer, so once raised the
    // capture warnings stay visible until the dialog closes.
    var screenshotNoted by remember { mutableStateOf(false) }

    // Keyed on Unit, so the secure flag, the observer and their cleanup are set up once per entry
    // into composition. onPossibleScreenshot and deleteLocalFile are captured from that first
    // composition; later recompositions with different values do not change what the observer
    // calls or what gets deleted.
    DisposableEffect(Unit) {
        // Tries LocalContext first and then the view's context, since either may be the Activity.
        // If neither is one, window stays null, and both adding and clearing the flag become
        // no-ops through the safe calls.
        val window = (ctx as? Activity)?.window ?: (view.context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // Watches the media store for new images while the viewer is open.
        val handler = Handler(Looper.getMainLooper())
        // The observer's Handler is bound to the main looper, so onChange runs on the UI thread
        // and can write Compose state directly. This override ignores which URI changed, so any
        // image insert or update under the media store counts, and it may fire several times
        // during one open; each time, the flag is set again and the callback invoked again.
        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                screenshotNoted = true
                onPossibleScreenshot?.invoke()
            }
        }
        // Registration is wrapped so that a failure only loses the capture hints and does not
        // break the viewer. Passing true for notifyForDescendants also reports changes to
        // individual image rows below the collection URI.
        runCatching {
            ctx.contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                observer,
            )
        }

        // Each cleanup step is wrapped on its own, so a throw in one does not skip the rest. The
        // order is: clear the window flag, delete the file, then unregister the observer.
        onDispose {
            runCatching {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
            // File.delete returns false instead of throwing when the file is already gone, and a
            // null file skips the call, so repeated or missing deletes do nothing.
            runCatching { deleteLocalFile?.delete() }
            runCatching { ctx.contentResolver.unregisterContentObserver(observer) }
        }
    }

    // usePlatformDefaultWidth = false lets the black Box span the whole screen instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Because the whole Box is clickable, a single tap on the media itself also dismisses the
        // viewer, not just a tap on the close button.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable(onClick = onDismiss),
        ) {
            // Matching is exact and case-sensitive, unlike the locked bubble, which lowercases its
            // kind. For example, "Video" falls through to the image branch here.
            when (mediaType) {
                "audio", "voice" -> {
                    // Remembered inside this branch, so it starts false each time the audio branch
                    // is entered. It only switches the status text.
                    var playing by remember { mutableStateOf(false) }
                    // Keyed on absUrl: a different URL disposes the old player, releasing it, and
                    // builds a new one.
                    DisposableEffect(absUrl) {
                        val player = MediaPlayer()
                        // setDataSource and the listener setup can throw for an unusable source.
                        // In that case the viewer asks to close at once, and the onDispose below
                        // still releases the player object that was created.
                        try {
                            player.setDataSource(absUrl)
                            // prepareAsync returns immediately, so playback can only start in this
                            // listener, once preparation finishes.
                            player.setOnPreparedListener {
                                playing = true
                                it.start()
                            }
                            // Reaching the end closes the viewer, so the audio plays through once
                            // and is never looped or replayed within this open.
                            player.setOnCompletionListener {
                                playing = false
                                onDismiss()
                            }
                            // Returning true marks the error as handled, which keeps MediaPlayer
                            // from also calling the completion listener. The viewer therefore
                            // stays open showing the opening text until the user dismisses it.
                            player.setOnErrorListener { _, _, _ ->
                                playing = false
                                true
                            }
                            player.prepareAsync()
                        } catch (_: Exception) {
                            onDismiss()
                        }
                        // Releasing the player is what stops sound when the user leaves
                        // mid-playback; it is wrapped because release on a player in an odd state
                        // should not crash disposal.
                        onDispose { runCatching { player.release() } }
                    }
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The text reads as opening until the prepared listener sets playing, and
                        // returns to it after an error.
                        Text(
                            if (playing) {
                                "Playing view-once voice…"
                            } else {
                                "Opening voice…"
                            },
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            "Closes when finished or when you leave",
                            modifier = Modifier.padding(top = 8.dp),
                            color = Color.White.copy(alpha = 0.75f),
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                "video", "video_note" -> {
                    // The factory runs once per AndroidView, so absUrl is read only when the
                    // VideoView is created; a later change to it does not reload the video.
                    // Playback starts when prepared, and unlike audio the end of the video does
                    // not dismiss the viewer.
                    AndroidView(
                        factory = { context ->
                            VideoView(context).apply {
                                setVideoPath(absUrl)
                                setOnPreparedListener { it.start() }
                            }
                        },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                    )
                }
                else -> {
                    // Coil loads absUrl asynchronously. ContentScale.Fit keeps the whole image
                    // visible inside the padded area, letterboxing on the black background when
                    // aspect ratios differ.
                    AsyncImage(
                        model = absUrl,
                        contentDescription = "View once",
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                        contentScale = ContentScale.Fit,
                    )
                }
            }

            // Declared after the media, so the caption column draws on top of it at the top edge.
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "View once · closes when you leave",
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center,
                )
                Text(
                    ViewOnceLabels.honesty(),
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
                    color = Color.White.copy(alpha = 0.55f),
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                )
                Text(
                    ViewOnceLabels.closingLabel(),
                    modifier = Modifier.padding(horizontal = 24.dp),
                    color = Color.White.copy(alpha = 0.45f),
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                )
                // A null or blank hint adds no row at all, so callers can pass an unset expiry
                // without leaving an empty line.
                expiresHint?.takeIf { it.isNotBlank() }?.let { hint ->
                    Text(
                        hint,
                        color = Color.White.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            // Declared after the caption column so it draws above it. Its own click handles the
            // tap before the Box's clickable, and both call onDismiss.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
            ) {
                Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
            }

            // Shown only after the observer has fired at least once during this open of the
            // viewer.
            if (screenshotNoted) {
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        ViewOnceLabels.screenshotHint(),
                        color = Color(0xFFFFCC80),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.partialOemHint(),
                        modifier = Modifier.padding(top = 4.dp),
                        color = Color.White.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/** Chat bubble placeholder before open (no remote URL on screen). */
@Composable
fun ViewOnceLockedBubble(
    isVideo: Boolean,
    loading: Boolean = false,
    loadingLabel: String? = null,
    busyKind: BusyKind? = null,
    error: String? = null,
    onOpen: () -> Unit,
    onRetry: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    mediaKind: String = if (isVideo) "video" else "image",
) {
    // Only loading and error from this composable feed ViewOnceHonesty.resolveLockedState, and the
    // third argument is always false here. The resulting UiState alone chooses which of the three
    // layouts below is drawn.
    val uiState = ViewOnceHonesty.resolveLockedState(
        loading,
        error,
        false,
    )
    // Height follows the lowercased mediaKind: 180dp for video kinds, 88dp for audio kinds, 152dp
    // otherwise. Whether a tap opens is decided from loading and error directly, not from uiState.
    // For example, loading = false with error = "   " counts as blank, so the bubble stays
    // tappable and calls onOpen.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(
                when (mediaKind.lowercase()) {
                    "video", "video_note" -> 180.dp
                    "audio", "voice" -> 88.dp
                    else -> 152.dp
                },
            )
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.95f))
            .clickable(enabled = !loading && error.isNullOrBlank(), onClick = onOpen),
        contentAlignment = Alignment.Center,
    ) {
        // Busy and Closing share the spinner layout, and Error and Empty share the explanatory
        // layout. Every other state falls to the idle, ready-to-open layout.
        when (uiState) {
            UiState.Busy, UiState.Closing -> {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Label precedence: an explicit loadingLabel wins, then the hint for busyKind
                    // when it is set, then a generic label chosen by uiState. For example,
                    // loadingLabel = null, busyKind = null and uiState = Closing yields
                    // closingLabel(); the same inputs with Busy yield openingLabel(false).
                    Text(
                        loadingLabel
                            ?: busyKind?.let { ViewOnceHonesty.busyHintFor(it) }
                            ?: if (uiState == UiState.Closing) {
                                ViewOnceLabels.closingLabel()
                            } else {
                                ViewOnceLabels.openingLabel(false)
                            },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Text(
                        ViewOnceLabels.waitingHint(),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.honesty(),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // Both states show the locked title plus a red message line. The state-specific
            // guidance follows, then notes shared by both states, then the optional actions.
            UiState.Error, UiState.Empty -> {
                Column(
                    modifier = Modifier.padding(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        ViewOnceLabels.lockedTitleFor(mediaKind),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // A non-null error string is shown as given, even in the Empty state. Only a
                    // null error falls back to emptyBody for Empty or openFailedBody for Error.
                    Text(
                        error
                            ?: if (uiState == UiState.Empty) {
                                ViewOnceLabels.emptyBody()
                            } else {
                                ViewOnceLabels.openFailedBody()
                            },
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    // Error adds retry guidance and Empty adds expiry guidance. The texts after
                    // these two blocks are shown in both states.
                    if (uiState == UiState.Error) {
                        Text(
                            ViewOnceLabels.retryHint(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            ViewOnceLabels.softFailHint(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center,
                        )
                    }
                    if (uiState == UiState.Empty) {
                        Text(
                            ViewOnceLabels.expiredHint(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            ViewOnceLabels.emptyNoRetryHint(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center,
                        )
                    }
                    Text(
                        ViewOnceLabels.notBurnedHint(),
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.openSuccessRequiredHint(),
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.noOsCaptureGuaranteeHint(),
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.honesty(),
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.partialOemHint(),
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.65f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    // The retry action appears only in Error and only when the caller supplied
                    // onRetry, so an Empty bubble never offers to retry.
                    if (onRetry != null && uiState == UiState.Error) {
                        Spacer(modifier = Modifier.height(6.dp))
                        // Taps on this text go to onRetry through its own clickable. The enclosing
                        // Box ignores taps whenever error is non-blank, so retry is the action
                        // that responds.
                        Text(
                            ViewOnceMediaOpen.retryLabel(),
                            modifier = Modifier.clickable(onClick = onRetry),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    // Within this branch uiState is always Error or Empty, so the row appears
                    // exactly when onDismiss is supplied.
                    if (onDismiss != null && (uiState == UiState.Error || uiState == UiState.Empty)) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            "Dismiss",
                            modifier = Modifier.clickable(onClick = onDismiss),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        Text(
                            ViewOnceLabels.dismissHint(),
                            modifier = Modifier.padding(top = 2.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            else -> {
                // Idle layout: the eye icon and the ready texts invite a tap, which the Box's
                // clickable routes to onOpen while loading is false and error is blank.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.Default.RemoveRedEye,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        ViewOnceLabels.lockedTitleFor(mediaKind),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Text(
                        ViewOnceLabels.lockedSubtitle(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        ViewOnceLabels.readyHint(),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.idleHint(),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.openSuccessRequiredHint(),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.noOsCaptureGuaranteeHint(),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        ViewOnceLabels.honesty(),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/** Tombstone after open completes (single-use). */
@Composable
fun ViewOnceConsumedBubble(
    isVideo: Boolean,
    modifier: Modifier = Modifier,
) {
    // Taller for video (120dp) than for other media (96dp). It has no click handler, so a consumed
    // item cannot be reopened from this bubble.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(if (isVideo) 120.dp else 96.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                Icons.Default.VisibilityOff,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
            )
            Spacer(modifier = Modifier.height(6.dp))
            // Only the title varies with isVideo, through ViewOnceLabels; the body and hint texts
            // are the same for every kind of media.
            Text(
                ViewOnceLabels.consumedTitle(isVideo),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                ViewOnceLabels.consumedBody(),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
            Text(
                ViewOnceLabels.notBurnedHint(),
                modifier = Modifier.padding(top = 2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
            Text(
                ViewOnceLabels.honesty(),
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.65f),
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Status line for the sender's copy of the message. opened swaps the lock icon for the crossed-out
 * eye and the waiting text for the opened text, each worded by isVideo. The icon has no content
 * description, so the text alone carries the state for accessibility services.
 */
@Composable
fun ViewOnceSenderChip(
    opened: Boolean,
    isVideo: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.padding(top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Icon(
            if (opened) Icons.Default.VisibilityOff else Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = if (opened) {
                ViewOnceLabels.senderOpened(isVideo)
            } else {
                ViewOnceLabels.senderWaiting(isVideo)
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

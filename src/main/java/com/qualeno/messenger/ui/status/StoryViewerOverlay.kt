/*
 * Renders a full-screen viewer that steps through one author's statuses, along with the top-level
 * helpers it calls. StoryViewerOverlay keeps all viewer state in remembered MutableState holders
 * and passes those same holders into the helpers, so a write inside a helper recomposes the
 * overlay. The paused flag is shared by video playback, the reply field, the viewers sheet, the
 * dialogs and the send helpers. Taps call prev and next, which move the index, and a change in the
 * current status's uuid reports it as viewed. Reply and react sends set a busy flag, pause the
 * story, wait 80 ms in the composition's scope, then hand the trimmed text and a result callback
 * object to the caller's handler.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusViewerDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.qualeno.messenger.data.SettingsPrefs

// Helpers for StoryViewerOverlay: footer flashes, story navigation, the viewers list,
// clearing the reply/react recovery hints, and the reply and react sends.

internal fun showFlash(footerFlashError: MutableState<Boolean>, footerFlash: MutableState<String?>, message: String, isError: Boolean = false) {
    // Both values are set together because the footer picks its text colour from footerFlashError
    // whenever footerFlash is non-null. A later flash overwrites both, so only the newest message
    // is shown.
    footerFlashError.value = isError
    footerFlash.value = message
}

/**
 * On the first status a back tap does not close the viewer; it only sets the current bar to 0. For
 * example, index 2 becomes 1, while index 0 stays 0 with progress 0f.
 */
private fun prev(index: MutableIntState, progress: MutableFloatState) {
    if (index.intValue > 0) index.intValue -= 1 else progress.floatValue = 0f
}

/**
 * Stepping forward past the last status closes the viewer rather than wrapping. With three
 * statuses, a tap at index 2 calls onClose and leaves the index at 2.
 */
private fun next(statuses: List<StatusDto>, onClose: () -> Unit, index: MutableIntState) {
    if (index.intValue < statuses.lastIndex) index.intValue += 1 else onClose()
}

private fun openViewers(
    current: StatusDto?,
    loadStatusViewers: (suspend (String) -> List<StatusViewerDto>)?,
    paused: MutableState<Boolean>,
    viewersOpen: MutableState<Boolean>,
) {
    // The overlay checks the same two conditions before showing the Viewers button and the sheet,
    // so this call opens nothing without a loader and a uuid.
    if (current?.uuid == null || loadStatusViewers == null) return
    // Pausing holds the story while the sheet is up; the sheet's onDismiss sets paused back to
    // false.
    paused.value = true
    viewersOpen.value = true
}

private fun dismissReplyHonesty(
    replySendFailed: MutableState<Boolean>,
    replySoftWarn: MutableState<String?>,
    footerFlash: MutableState<String?>,
    footerFlashError: MutableState<Boolean>,
) {
    // The reply hint row shows while either replySendFailed or replySoftWarn is set, so both must
    // be cleared for it to go. The footer flash is cleared too, and replyDraft is left as typed.
    replySendFailed.value = false
    replySoftWarn.value = null
    footerFlash.value = null
    footerFlashError.value = false
}

internal fun dismissReactHonesty(
    reactSendFailed: MutableState<Boolean>,
    reactSoftWarn: MutableState<String?>,
    lastFailedReactEmoji: MutableState<String?>,
    footerFlash: MutableState<String?>,
    footerFlashError: MutableState<Boolean>,
) {
    // Clearing lastFailedReactEmoji as well hides the Retry button, which needs a non-null emoji.
    // The overlay passes these same holders to StoryViewerDismissReact.
    reactSendFailed.value = false
    reactSoftWarn.value = null
    lastFailedReactEmoji.value = null
    footerFlash.value = null
    footerFlashError.value = false
}

private fun fireReply(
    onReply: ((StatusDto, String, (ok: Boolean, errorMessage: String?) -> Unit) -> Unit)?,
    scope: CoroutineScope,
    replyBusy: MutableState<Boolean>,
    reactBusy: MutableState<Boolean>,
    replySoftWarn: MutableState<String?>,
    replySendFailed: MutableState<Boolean>,
    paused: MutableState<Boolean>,
    replyDraft: MutableState<String>,
    footerFlashError: MutableState<Boolean>,
    footerFlash: MutableState<String?>,
    status: StatusDto,
    text: String,
) {
    // Only a blank input gets the nudge. A missing handler, or a reply or reaction already in
    // flight, returns silently, so a second Send while busy sends nothing. For example, "  hi "
    // sends "hi", and "   " shows the nudge.
    val trimmed = text.trim()
    if (trimmed.isBlank() || onReply == null || replyBusy.value || reactBusy.value) {
        // Blank input: show an in-card nudge; the field stays as-is.
        if (trimmed.isBlank()) {
            replySoftWarn.value = "Nothing to send yet · type a private reply"
            // The failed flag is cleared so the hint row shows the nudge text rather than an
            // earlier failure.
            replySendFailed.value = false
        }
        return
    }
    // The busy flag is set synchronously, before the launch, so a second Send in the same frame
    // hits the guard above. It also disables the reply field and the reaction buttons.
    replyBusy.value = true
    replySendFailed.value = false
    replySoftWarn.value = null
    paused.value = true
    // The coroutine runs in the composable's scope, so if the overlay leaves composition during
    // the delay it is cancelled and onReply is never called. The draft and flags are handed to
    // FireReplyCallback along with the trimmed text.
    scope.launch {
        // Short delay before handing the reply off.
        delay(80)
        onReply(status, trimmed, FireReplyCallback(
            replyBusy, replyDraft, replySendFailed, replySoftWarn,
            paused, footerFlashError, footerFlash,
        ))
    }
}

internal fun fireReact(
    onReact: ((StatusDto, String, (ok: Boolean, errorMessage: String?) -> Unit) -> Unit)?,
    scope: CoroutineScope,
    reactBusy: MutableState<Boolean>,
    replyBusy: MutableState<Boolean>,
    reactSendFailed: MutableState<Boolean>,
    reactSoftWarn: MutableState<String?>,
    lastFailedReactEmoji: MutableState<String?>,
    paused: MutableState<Boolean>,
    reactionPickerOpen: MutableState<Boolean>,
    context: Context,
    recentReactions: MutableState<List<String>>,
    footerFlashError: MutableState<Boolean>,
    footerFlash: MutableState<String?>,
    replyDraft: MutableState<String>,
    status: StatusDto,
    emoji: String,
) {
    // This uses the same guard as fireReply, except that a blank emoji returns with no hint.
    val trimmed = emoji.trim()
    if (trimmed.isBlank() || onReact == null || reactBusy.value || replyBusy.value) return
    reactBusy.value = true
    reactSendFailed.value = false
    reactSoftWarn.value = null
    // The emoji is recorded before the send so the retry row can offer it again if the send fails;
    // the dismiss helpers clear it.
    lastFailedReactEmoji.value = trimmed
    paused.value = true
    scope.launch {
        delay(80)
        // Inside launch, this is the coroutine's own CoroutineScope, which is passed to the result
        // object together with the shared state holders.
        onReact(status, trimmed, StoryViewerReactResult(
            this, trimmed, reactBusy, reactSendFailed, reactSoftWarn,
            lastFailedReactEmoji, reactionPickerOpen, context, recentReactions,
            footerFlashError, footerFlash, replyDraft, paused,
        ))
    }
}

/**
 * Wraps a platform VideoView that follows the paused flag through two paths: the LaunchedEffect,
 * and AndroidView's update block on each recomposition. Duration is reported only when the
 * prepared player gives a positive value, and looping is turned off.
 */
@Composable
private fun StatusVideoPlayer(
    url: String,
    paused: Boolean,
    onDurationKnown: (Long) -> Unit
) {
    val context = LocalContext.current
    var videoViewRef by remember { mutableStateOf<VideoView?>(null) }

    // Keyed on url, so playback stops and the reference is dropped both when the url changes and
    // when the player leaves composition. The caller also wraps it in key(url), so each url gets a
    // fresh view.
    DisposableEffect(url) {
        onDispose {
            videoViewRef?.stopPlayback()
            videoViewRef = null
        }
    }

    // Also keyed on videoViewRef, so the current paused state is applied as soon as the factory
    // stores the view. Before that, the null reference returns early.
    LaunchedEffect(paused, videoViewRef) {
        val view = videoViewRef ?: return@LaunchedEffect
        if (paused) {
            view.pause()
        } else {
            view.start()
        }
    }

    AndroidView(
        modifier = Modifier.fillMaxWidth(),
        factory = { ctx ->
            VideoView(ctx).apply {
                setVideoURI(Uri.parse(url))
                setOnPreparedListener { mp: MediaPlayer ->
                    val dur = mp.duration.toLong()
                    if (dur > 0L) onDurationKnown(dur)
                    mp.isLooping = false
                    if (!paused) start()
                }
                // The view is stored so the effects above can reach it; update stores it again on
                // later recompositions.
                videoViewRef = this
            }
        },
        update = { view ->
            videoViewRef = view
            if (paused) {
                view.pause()
            } else if (!view.isPlaying) {
                view.start()
            }
        }
    )
}

/**
 * Full-screen story viewer over one author's statuses: a tap on the left half goes back, on the
 * right half forward; past the last one it closes. Each status shown is reported once through [onViewed]. Own
 * statuses offer the viewers sheet and delete; a contact's offer a private reply, a reaction and
 * mute.
 */
@Composable
fun StoryViewerOverlay(
    statuses: List<StatusDto>,
    authorName: String,
    avatarUrl: String?,
    onClose: () -> Unit,
    onViewed: ((String) -> Unit)? = null,
    loadStatusViewers: (suspend (String) -> List<StatusViewerDto>)? = null,
    onDelete: ((StatusDto, (Boolean, String?) -> Unit) -> Unit)? = null,
    onReply: ((StatusDto, String, (ok: Boolean, errorMessage: String?) -> Unit) -> Unit)? = null,
    onReact: ((StatusDto, String, (ok: Boolean, errorMessage: String?) -> Unit) -> Unit)? = null,
    peerUserId: Long? = null,
    peerMuted: Boolean = false,
    onMuteToggle: ((Long, Boolean, (Boolean, String?) -> Unit) -> Unit)? = null,
    formatTime: (String) -> String = StoryViewerRelativeTime,
) {
    // The context is used to read SettingsPrefs and is passed on to the reaction helpers.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The position in statuses, shared with prev, next and the progress bars.
    val index = remember { mutableIntStateOf(0) }
    // Fill level of the current status's bar, from 0f to 1f.
    val progress = remember { mutableFloatStateOf(0f) }
    val paused = remember { mutableStateOf(false) }
    val viewersOpen = remember { mutableStateOf(false) }
    val footerFlash = remember { mutableStateOf<String?>(null) }
    val footerFlashError = remember { mutableStateOf(false) }
    val replyDraft = remember { mutableStateOf("") }
    val replyBusy = remember { mutableStateOf(false) }
    val replySendFailed = remember { mutableStateOf(false) }
    val replySoftWarn = remember { mutableStateOf<String?>(null) }
    val reactBusy = remember { mutableStateOf(false) }
    val reactSendFailed = remember { mutableStateOf(false) }
    val reactSoftWarn = remember { mutableStateOf<String?>(null) }
    val lastFailedReactEmoji = remember { mutableStateOf<String?>(null) }
    val reactionPickerOpen = remember { mutableStateOf(false) }
    // Recent reactions are read once; if the read throws, the list falls back to empty, and only
    // the default emojis are offered.
    val recentReactions = remember { mutableStateOf(runCatching { SettingsPrefs(context).recentReactionEmojis }.getOrDefault(emptyList())) }
    val deleteConfirmOpen = remember { mutableStateOf(false) }
    val deleteBusy = remember { mutableStateOf(false) }
    val deleteError = remember { mutableStateOf("") }
    val muteConfirmOpen = remember { mutableStateOf(false) }
    val muteBusy = remember { mutableStateOf(false) }
    val muteError = remember { mutableStateOf("") }

    // All remember calls sit above this return, so they run on every composition. An empty list
    // asks to close from an effect rather than during composition, and draws nothing.
    if (statuses.isEmpty()) {
        LaunchedEffect(Unit) { onClose() }
        return
    }
    // Clamps the index if the list shrank between compositions. For example, at index 4 a list cut
    // to three items moves the index to 2.
    if (index.intValue > statuses.lastIndex) index.intValue = statuses.lastIndex
    val current = statuses[index.intValue]

    // A status shown is reported as viewed; its bar fills once it is shown.
    LaunchedEffect(current.uuid) {
        progress.floatValue = 1f
        current.uuid?.let { onViewed?.invoke(it) }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // The status itself; taps on its left and right halves step back and forward.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Any type other than image, video, voice or music shows the body as large centred
            // text. A video with a null mediaUrl shows nothing.
            when (current.type) {
                "image" -> AsyncImage(
                    model = current.mediaUrl,
                    contentDescription = current.body,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
                "video" -> current.mediaUrl?.let { url ->
                    key(url) { StatusVideoPlayer(url, paused.value) {} }
                }
                "voice", "music" -> MusicStatusPlaybackPanel(
                    mediaUrl = current.mediaUrl,
                    linkUrl = current.linkUrl,
                    storyPaused = paused.value,
                )
                else -> Text(
                    current.body.orEmpty(),
                    modifier = Modifier.padding(24.dp),
                    color = Color.White,
                    fontSize = 24.sp,
                )
            }
            // The row is drawn after the media, so it sits on top and takes the taps; weight(1f)
            // on each half splits the width evenly.
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f).fillMaxHeight().clickable { prev(index, progress) })
                Box(Modifier.weight(1f).fillMaxHeight().clickable { next(statuses, onClose, index) })
            }
        }
        // Music is left out of the caption, and so are text statuses, whose body is already the
        // centred content.
        if (current.type == "image" || current.type == "video" || current.type == "voice") {
            current.body?.takeIf { it.isNotBlank() }?.let { caption ->
                Text(
                    caption,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 120.dp, start = 16.dp, end = 16.dp),
                    color = Color.White,
                )
            }
        }

        // Header: one bar a status, the author, the time, then the actions.
        Column(Modifier.align(Alignment.TopCenter).padding(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Statuses before the current one show full bars, the current one shows progress,
                // and later ones are empty. At index 1 of 3 the bars read 1, progress, 0.
                statuses.forEachIndexed { i, _ ->
                    LinearProgressIndicator(
                        progress = { if (i < index.intValue) 1f else if (i == index.intValue) progress.floatValue else 0f },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatusAvatarRing(avatarUrl = avatarUrl, initial = authorName.take(1), segmentCount = statuses.size, unseen = false, size = 40.dp)
                Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                    Text(authorName, color = Color.White)
                    current.createdAt?.let { Text(formatTime(it), color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp) }
                }
                if (loadStatusViewers != null && current.uuid != null) {
                    TextButton(onClick = { openViewers(current, loadStatusViewers, paused, viewersOpen) }) {
                        // A known viewCount is appended, giving a label like "Viewers · 12";
                        // without one the label is just "Viewers".
                        Text("Viewers" + (current.viewCount?.let { " · $it" } ?: ""), color = Color.White)
                    }
                }
                if (onDelete != null) {
                    // The story is paused and the old error cleared before the dialog opens, so it
                    // starts with its default text.
                    IconButton(onClick = {
                        paused.value = true
                        deleteError.value = ""
                        deleteConfirmOpen.value = true
                    }, content = storyViewerDeleteIcon)
                }
                // Mute needs both the handler and the peer id, the same conditions the dialog
                // below checks.
                if (onMuteToggle != null && peerUserId != null) {
                    TextButton(onClick = {
                        paused.value = true
                        muteError.value = ""
                        muteConfirmOpen.value = true
                    }) { Text(if (peerMuted) "Unmute" else "Mute", color = Color.White) }
                }
                IconButton(onClick = onClose, content = storyViewerCloseIcon)
            }
        }

        // Footer: the flash, the retry hints, then the reply field and reactions.
        Column(Modifier.align(Alignment.BottomCenter).padding(12.dp)) {
            // The error colour applies only while footerFlashError is true.
            footerFlash.value?.let { msg ->
                Text(msg, color = if (footerFlashError.value) Color(0xFFFFB4AB) else Color.White)
            }
            // Unlike the reply row, this row appears only after a failed send, not on a soft
            // warning alone.
            if (reactSendFailed.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(reactSoftWarn.value.orEmpty(), color = Color.White, modifier = Modifier.weight(1f))
                    // Retry is shown only while a failed emoji is recorded and a react handler
                    // exists.
                    if (onReact != null && lastFailedReactEmoji.value != null) {
                        TextButton(
                            onClick = StoryViewerReactAction(
                                current, lastFailedReactEmoji, onReact, scope, reactBusy, replyBusy, reactSendFailed,
                                reactSoftWarn, paused, reactionPickerOpen, context, recentReactions, footerFlashError,
                                footerFlash, replyDraft,
                            ),
                            content = storyViewerReactRetryLabel,
                        )
                    }
                    TextButton(
                        onClick = StoryViewerDismissReact(reactSendFailed, reactSoftWarn, lastFailedReactEmoji, footerFlash, footerFlashError),
                        content = storyViewerReactDismissLabel,
                    )
                }
            }
            // Shows for a failed send and also for the blank-input nudge that fireReply sets.
            if (replySendFailed.value || replySoftWarn.value != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(replySoftWarn.value.orEmpty(), color = Color.White, modifier = Modifier.weight(1f))
                    TextButton(
                        onClick = { dismissReplyHonesty(replySendFailed, replySoftWarn, footerFlash, footerFlashError) },
                        content = storyViewerReplyDismissLabel,
                    )
                }
            }
            if (onReact != null) {
                // Built from the current status on each composition, so a pick reacts to the
                // status on screen.
                val picked = StoryViewerReactionPicked(
                    current, reactBusy, replyBusy, onReact, scope, reactSendFailed, reactSoftWarn,
                    lastFailedReactEmoji, paused, reactionPickerOpen, context, recentReactions, footerFlashError,
                    footerFlash, replyDraft,
                )
                // Recent emojis come first, then the defaults, with duplicates dropped and at most
                // six shown. For example, recents of 👍 and 🔥 give 👍 🔥 ❤️ 😂 😮 😢.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    (recentReactions.value + listOf("❤️", "😂", "😮", "😢", "👍")).distinct().take(6).forEach { emoji ->
                        TextButton(onClick = { picked(emoji) }, enabled = !reactBusy.value && !replyBusy.value) { Text(emoji) }
                    }
                }
            }
            if (onReply != null) {
                // Typing non-blank text pauses the story and clearing the field resumes it. The
                // keyboard Send action and the trailing Send button both pass the current draft to
                // fireReply.
                OutlinedTextField(
                    value = replyDraft.value,
                    onValueChange = {
                        replyDraft.value = it
                        paused.value = it.isNotBlank()
                    },
                    modifier = Modifier.padding(top = 4.dp),
                    placeholder = { Text("Reply…") },
                    singleLine = true,
                    enabled = !replyBusy.value,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(onSend = {
                        fireReply(onReply, scope, replyBusy, reactBusy, replySoftWarn, replySendFailed, paused, replyDraft, footerFlashError, footerFlash, current, replyDraft.value)
                    }),
                    trailingIcon = {
                        TextButton(onClick = {
                            fireReply(onReply, scope, replyBusy, reactBusy, replySoftWarn, replySendFailed, paused, replyDraft, footerFlashError, footerFlash, current, replyDraft.value)
                        }) { Text("Send") }
                    },
                )
            }
        }
    }

    // Uses the same guards as openViewers. Dismissing the sheet resumes the story, and a viewed-at
    // time that relativeStatusTime cannot format is shown raw.
    if (viewersOpen.value && loadStatusViewers != null && current.uuid != null) {
        StatusViewsSheet(
            statusUuid = current.uuid,
            viewCountHint = current.viewCount,
            fetchViewers = loadStatusViewers,
            onDismiss = {
                viewersOpen.value = false
                paused.value = false
            },
            formatViewedAt = { relativeStatusTime(it) ?: it },
        )
    }
    // The dialog cannot be dismissed while a delete is in flight; both ways of closing it also
    // resume the story.
    if (deleteConfirmOpen.value && onDelete != null) {
        AlertDialog(
            onDismissRequest = {
                if (!deleteBusy.value) {
                    deleteConfirmOpen.value = false
                    paused.value = false
                }
            },
            title = { Text("Delete this status?") },
            text = { Text(deleteError.value.ifBlank { "It is removed for everyone who can see it." }) },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteBusy.value = true
                        onDelete(current, StoryViewerDeleteResult(deleteBusy, deleteConfirmOpen, footerFlashError, footerFlash, paused, deleteError))
                    },
                    enabled = !deleteBusy.value,
                ) { Text(if (deleteBusy.value) "Deleting…" else "Delete") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        deleteConfirmOpen.value = false
                        paused.value = false
                    },
                    enabled = !deleteBusy.value,
                ) { Text("Cancel") }
            },
        )
    }
    // The action is the inverse of peerMuted at composition time, so the dialog, its texts and the
    // confirm call all agree on whether it mutes or unmutes.
    if (muteConfirmOpen.value && onMuteToggle != null && peerUserId != null) {
        val willMute = !peerMuted
        AlertDialog(
            onDismissRequest = {
                if (!muteBusy.value) {
                    muteConfirmOpen.value = false
                    paused.value = false
                }
            },
            title = { Text(if (willMute) "Mute $authorName's status updates?" else "Unmute $authorName's status updates?") },
            text = { Text(muteError.value.ifBlank { if (willMute) "New updates from $authorName move to the muted section." else "Updates from $authorName show in Recent updates again." }) },
            confirmButton = {
                TextButton(
                    onClick = {
                        muteBusy.value = true
                        onMuteToggle(peerUserId, willMute, StoryViewerMuteResult(willMute, authorName, muteBusy, muteConfirmOpen, footerFlashError, footerFlash, paused, muteError))
                    },
                    enabled = !muteBusy.value,
                ) { Text(if (willMute) "Mute" else "Unmute") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        muteConfirmOpen.value = false
                        paused.value = false
                    },
                    enabled = !muteBusy.value,
                ) { Text("Cancel") }
            },
        )
    }
}

/*
 * Renders the chat input row and sends each kind of outgoing content (text, voice notes, photos,
 * videos, documents, stickers, GIFs, location, contacts, polls, events, payments and scheduled
 * messages) down its own send path. The composable keeps its UI flags in remembered MutableState
 * holders. It hands the holder objects, not their values, to top-level helper functions, so a
 * helper can close a panel, set the progress tip or lower the sending flag after its coroutine
 * finishes. Text goes through sendText, which either enqueues into the outbox or sends directly
 * with end-to-end encryption preferred. Photos go through uploadImage, which stages a file,
 * enqueues it as outbox media and then calls kickOutboxFlush. Stickers, GIFs, polls and events
 * launch repository calls on the caller's coroutine scope and report back on the main dispatcher.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.crypto.ChatE2eeText
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.DeviceContact
import com.qualeno.messenger.data.ContactBookReader
import com.qualeno.messenger.ui.common.PermissionRationaleDialog
import com.qualeno.messenger.ui.payments.PeerPaymentComposeDialog
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.VoiceNoteRecorder
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.WaColors
import com.qualeno.messenger.util.AppPermissions
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LocalSentMediaCache
import com.qualeno.messenger.data.MediaUploadQuality
import com.qualeno.messenger.data.OutboxFlushScheduler
import com.qualeno.messenger.data.SettingsPrefs
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import com.qualeno.messenger.data.MediaGallerySaver
import com.qualeno.messenger.data.SavedMediaKind

/**
 * The caller owns the draft text, the sending flag and the reply or edit target, and gets them
 * back through callbacks. The composer owns only panel visibility, recording state and capture
 * state. When editingMessage is set it takes priority over replyTo. While editing, the reply
 * banner, the mention chips, the mic button and typing updates are all turned off, and sendText
 * edits the message instead of sending a new one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatComposerBar(
    conversationUuid: String,
    chat: ChatRepository,
    enabled: Boolean,
    draft: String,
    onDraftChange: (String) -> Unit,
    sending: Boolean,
    onSendingChange: (Boolean) -> Unit,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    placeholder: String = "Message",
    replyTo: MessageDto? = null,
    onClearReply: () -> Unit = {},
    editingMessage: MessageDto? = null,
    onClearEdit: () -> Unit = {},
    mentionUsers: List<Triple<Long, String, String>> = emptyList(),
    onTypingChanged: (Boolean) -> Unit = {},
    peerUserId: Long? = null,
    isGroup: Boolean = false,
    myPrivateKey: String? = null,
    peerPublicKey: String? = null,
    onE2eeSendResult: (Boolean) -> Unit = {},
    ensureMyPrivateKey: (suspend () -> String?)? = null,
    refreshPeerPublicKey: (suspend () -> String?)? = null,
    isOnline: Boolean = true,
    outbox: MessageOutbox? = null,
    onQueuedOffline: () -> Unit = {},
    onQueuedForKeys: () -> Unit = {},
    topicUuid: String? = null,
) {
    val context = LocalContext.current
    // Reads an entitlement flag from the application container. Any failure, including an
    // application context that is not MessengerApp, gives false. When the flag is true, both
    // camera result handlers open the caption sheet with view-once already chosen and show a tip
    // saying so.
    val shieldCameraBlur = remember(context) {
        runCatching {
            (context.applicationContext as MessengerApp)
                .container.planEntitlements.cameraBlur
        }.getOrDefault(false)
    }
    // This scope is tied to the composition, so coroutines launched by the helpers below are
    // cancelled if the composer leaves the screen.
    val scope = rememberCoroutineScope()
    // One recorder and one ratchet store live for as long as the composer does. The store is built
    // again only if the context changes.
    val recorder = remember { VoiceNoteRecorder(context) }
    val store = remember(context) { E2eeRatchetStore(context) }
    // Many flags exist twice: as a state holder named with a State suffix and as a delegated var
    // that reads the same holder. The var is used inside this composable. The holder is passed to
    // helpers that write .value. Both point at one state object, so a write from either side
    // causes recomposition.
    val showAttachState = remember { mutableStateOf(false) }
    var showAttach by showAttachState
    val recordingState = remember { mutableStateOf(false) }
    var recording by recordingState
    // These two values are written only by the polling loop while a recording runs. They drive the
    // timer text and the opacity of the level bar.
    var elapsedMs by remember { mutableLongStateOf(0L) }
    var amp by remember { mutableFloatStateOf(0f) }
    val voiceViewOnceState = remember { mutableStateOf(false) }
    var voiceViewOnce by voiceViewOnceState
    // voiceBusy is read here but only written through its holder by stopVoiceAndSend. While it is
    // true, the send button shows a spinner and press-to-record is not attached.
    val voiceBusyState = remember { mutableStateOf(false) }
    val voiceBusy by voiceBusyState
    val softTipState = remember { mutableStateOf<String?>(null) }
    var softTip by softTipState
    // Carries the view-once choice from the attach menu across a picker round trip. Each picker
    // result that uses it reads it into a local first and then resets it.
    val pendingViewOnceState = remember { mutableStateOf(false) }
    var pendingViewOnce by pendingViewOnceState
    // The Uri and File of a full-resolution photo. The holders are handed to LaunchCameraAction
    // before capture and are read and cleared again in the takePicture result.
    val cameraCaptureUriState = remember { mutableStateOf<Uri?>(null) }
    var cameraCaptureUri by cameraCaptureUriState
    val cameraCaptureFileState = remember { mutableStateOf<File?>(null) }
    var cameraCaptureFile by cameraCaptureFileState
    // While pendingCaptionUri is non-null, the caption sheet is shown. Clearing it removes the
    // sheet. The view-once and is-video flags next to it describe that same pending item.
    val pendingCaptionUriState = remember { mutableStateOf<Uri?>(null) }
    var pendingCaptionUri by pendingCaptionUriState
    val pendingCaptionViewOnceState = remember { mutableStateOf(false) }
    var pendingCaptionViewOnce by pendingCaptionViewOnceState
    val pendingCaptionIsVideoState = remember { mutableStateOf(false) }
    var pendingCaptionIsVideo by pendingCaptionIsVideoState
    // Drives the in-app media picker. That dialog returns the caption with the pick, so its result
    // goes straight to upload and skips the caption sheet.
    var showInAppMediaPick by remember { mutableStateOf(false) }
    var inAppMediaPickViewOnce by remember { mutableStateOf(false) }
    // Captions collected here; users can skip with empty text and send only the photo/video.
    val captionDraftState = remember { mutableStateOf("") }
    var captionDraft by captionDraftState
    // skipPartiallyExpanded makes the caption sheet open at full height, so the preview and the
    // caption field are both visible straight away.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val showCameraChooserState = remember { mutableStateOf(false) }
    var showCameraChooser by showCameraChooserState
    // Explicit mic/camera permission rationale shown before the system dialog.
    var showMicRationale by remember { mutableStateOf(false) }
    val showCameraRationaleState = remember { mutableStateOf(false) }
    var showCameraRationale by showCameraRationaleState
    // The same Uri and File pairing as for photos, but for video capture. The holders are handed
    // to LaunchCameraVideoAction.
    val videoCaptureUriState = remember { mutableStateOf<Uri?>(null) }
    var videoCaptureUri by videoCaptureUriState
    val videoCaptureFileState = remember { mutableStateOf<File?>(null) }
    var videoCaptureFile by videoCaptureFileState
    val showLocationState = remember { mutableStateOf(false) }
    var showLocation by showLocationState
    val showStickersState = remember { mutableStateOf(false) }
    var showStickers by showStickersState
    val showGifState = remember { mutableStateOf(false) }
    var showGif by showGifState
    val showContactsState = remember { mutableStateOf(false) }
    var showContacts by showContactsState
    // Filled from ContactBookReader before showContacts is set, either in the permission callback
    // below or by openContactShare through its holder.
    val deviceContactsState = remember { mutableStateOf<List<DeviceContact>>(emptyList()) }
    var deviceContacts by deviceContactsState
    var showPoll by remember { mutableStateOf(false) }
    var showPayment by remember { mutableStateOf(false) }
    var showSchedule by remember { mutableStateOf(false) }
    // The poll fields keep their text when the dialog is cancelled. They are emptied only after
    // chat.sendPoll succeeds.
    var pollQuestion by remember { mutableStateOf("") }
    var pollOptA by remember { mutableStateOf("") }
    var pollOptB by remember { mutableStateOf("") }
    val showEventWhenState = remember { mutableStateOf(false) }
    var showEventWhen by showEventWhenState

    // Progress tips (sending, queued, encrypting...) clear themselves after a few seconds.
    LaunchedEffect(softTip) {
        // The effect is keyed on softTip, so every new tip restarts it and cancels the wait for
        // the old tip. A null tip ends the effect at once.
        val tip = softTip ?: return@LaunchedEffect
        // Only tips that contain one of these words are cleared on their own. For example, "Photo
        // sending…" matches "sending" and disappears after 4 s, while "Camera permission needed"
        // stays until another tip replaces it.
        val transient = tip.contains("sending", ignoreCase = true) ||
            tip.contains("queued", ignoreCase = true) ||
            tip.contains("Preparing", ignoreCase = true) ||
            tip.contains("Encrypting", ignoreCase = true) ||
            tip.contains("chunks", ignoreCase = true)
        if (!transient) return@LaunchedEffect
        delay(4000)
        // Checks the tip again before clearing it, so only the tip that started this wait is
        // removed.
        if (softTip == tip) softTip = null
    }

    // A grant does nothing more here. Recording starts on a press of the mic button, so the user
    // presses again after allowing it.
    val micLaunch = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (!ok) softTip = "Microphone permission needed for voice notes"
    }
    // Granting the camera does not start a capture. The tip asks the user to tap Camera again,
    // which then takes the normal launch path.
    val camLaunch = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        softTip = if (ok) "Camera allowed — tap Camera again" else "Camera permission needed"
    }
    val locationLaunch = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) showLocation = true else softTip = "Location permission needed"
    }
    // Used by openContactShare when the contacts permission is not yet held.
    val contactsLaunch = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // Permission granted: let the user pick from their real device contacts.
            scope.launch(Dispatchers.IO) {
                // The device contacts are read on the IO dispatcher. The picker is opened only
                // after the list has been assigned, so it never opens with the previous list.
                deviceContacts = ContactBookReader.read(context)
                showContacts = true
            }
        } else {
            softTip = "Contacts permission needed"
        }
    }

    // GetContent gives null on cancel. Both branches reset pendingViewOnce, so a cancelled
    // view-once pick does not make the next pick view-once.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val viewOnce = pendingViewOnce
            pendingViewOnce = false
            // Opens the caption sheet for the picked image. The view-once value comes from the
            // local read before the reset above.
            openCaptionSheet(
                draft,
                showAttachState,
                pendingCaptionViewOnceState,
                pendingCaptionIsVideoState,
                captionDraftState,
                pendingCaptionUriState,
                uri,
                viewOnce,
            )
        } else {
            pendingViewOnce = false
        }
    }

    // TakePicturePreview returns a small Bitmap instead of a file. It is saved as JPEG to get a
    // Uri the upload path can read, and the bitmap is recycled afterwards because only the Uri is
    // kept. Any failure while recycling is ignored.
    val takePicturePreview =
        rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
            if (bmp == null) {
                softTip = "Camera cancelled"
                return@rememberLauncherForActivityResult
            }
            // A null Uri means the JPEG could not be written. The user then sees the gallery hint
            // instead of a caption sheet.
            val uri = UriFileHelper.saveCameraBitmapJpeg(context, bmp)
            runCatching { bmp.recycle() }
            if (uri != null) {
                openCaptionSheet(
                    draft,
                    showAttachState,
                    pendingCaptionViewOnceState,
                    pendingCaptionIsVideoState,
                    captionDraftState,
                    pendingCaptionUriState,
                    uri,
                    shieldCameraBlur,
                )
                if (shieldCameraBlur) {
                    softTip =
                        "Shield: camera capture uses view-once (no save) · OEM blur Partial"
                }
            } else {
                softTip =
                    "Could not prepare this photo — try again or pick JPG/PNG from gallery"
            }
        }

    // TakePicture writes into the Uri prepared before launch and reports success as a Boolean.
    // Both the Uri and the File are read into locals first, so the state can be cleared whatever
    // the outcome.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = cameraCaptureUri
        val file = cameraCaptureFile
        cameraCaptureUri = null
        // On success the file is kept, because the caption sheet and the upload still read it.
        // Only the reference to it is dropped.
        if (ok && uri != null) {
            openCaptionSheet(
                draft,
                showAttachState,
                pendingCaptionViewOnceState,
                pendingCaptionIsVideoState,
                captionDraftState,
                pendingCaptionUriState,
                uri,
                shieldCameraBlur,
            )
            if (shieldCameraBlur) {
                softTip =
                    "Shield: camera capture uses view-once (no save) · OEM blur Partial"
            }
            cameraCaptureFile = null
        } else {
            // On cancel, or when no Uri was recorded, the prepared file is deleted so no empty
            // capture files pile up. Errors while deleting are ignored.
            runCatching { file?.delete() }
            cameraCaptureFile = null
            // When the capture reported success but no Uri was recorded, the current tip is kept.
            // Only a real cancel shows "Camera cancelled".
            softTip = if (!ok) "Camera cancelled" else softTip
        }
    }

    // Documents skip the caption sheet and go straight to uploadDocument. That helper gets the
    // attach-menu and tip holders so it can close the panel and report progress.
    val pickDoc = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uploadDocument(onSendingChange, scope, showAttachState, softTipState, replyTo, outbox, context, onError, conversationUuid, peerUserId, isGroup, isOnline, onQueuedOffline, onSent, uri)
    }

    // The video result uses the same caption sheet as images, with the extra true argument marking
    // the item as a video.
    val pickVideo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val viewOnce = pendingViewOnce
            pendingViewOnce = false
            openCaptionSheet(
                draft,
                showAttachState,
                pendingCaptionViewOnceState,
                pendingCaptionIsVideoState,
                captionDraftState,
                pendingCaptionUriState,
                uri,
                viewOnce,
                true,
            )
        }
    }

    // Works like takePicture. The saved file is kept on success and deleted on cancel. The pending
    // view-once choice is read and reset only on success.
    val captureVideo = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { saved ->
        val uri = videoCaptureUri
        val file = videoCaptureFile
        videoCaptureUri = null
        if (saved && uri != null) {
            videoCaptureFile = null
            val viewOnce = pendingViewOnce
            pendingViewOnce = false
            openCaptionSheet(
                draft,
                showAttachState,
                pendingCaptionViewOnceState,
                pendingCaptionIsVideoState,
                captionDraftState,
                pendingCaptionUriState,
                uri,
                viewOnce,
                true,
            )
        } else {
            runCatching { file?.delete() }
            videoCaptureFile = null
            softTip = if (!saved) "Video cancelled" else softTip
        }
    }

    // When the composer leaves composition, an active recording is cancelled and the recording
    // flag is cleared. This ends the polling loop keyed on it.
    DisposableEffect(Unit) {
        onDispose {
            if (recording) {
                // cancelVoice gets the recorder and the holders. The flag is also cleared here, so
                // the polling loop below stops even if cancelVoice leaves it set.
                cancelVoice(recorder, recordingState, voiceViewOnceState, softTipState)
                recording = false
            }
        }
    }

    // Running timer + amplitude while recording.
    LaunchedEffect(recording) {
        // Polls about twelve times a second (every 80 ms). The effect is keyed on recording, so
        // when the flag goes false the effect restarts and the while condition fails at once.
        while (recording) {
            elapsedMs = recorder.elapsedMs()
            amp = recorder.pollAmplitude()
            delay(80)
        }
    }

    // Each draft change restarts this effect and cancels the pending delay. Typing therefore stays
    // true while keystrokes come less than 2.8 s apart, and goes false 2.8 s after the last one. A
    // blank draft reports false at once.
    LaunchedEffect(draft) {
        // Edits never send typing signals.
        if (editingMessage != null) return@LaunchedEffect
        if (draft.isBlank()) {
            onTypingChanged(false)
        } else {
            onTypingChanged(true)
            delay(2800)
            onTypingChanged(false)
        }
    }

    Box(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            if (editingMessage != null) {
                // Closing the edit banner also empties the draft, so the edited text is not left
                // behind as a new message.
                ComposerContextBanner("Editing", chatMessagePreview(editingMessage)) {
                    onClearEdit()
                    onDraftChange("")
                }
            }
            if (editingMessage == null && replyTo != null) {
                // The banner name falls back from the sender's name to their nickname, and then to
                // the word "message".
                val name = replyTo.sender?.name ?: replyTo.sender?.nickname ?: "message"
                ComposerContextBanner("Replying to $name", chatMessagePreview(replyTo), onClearReply)
            }
            // Mention suggestions only appear when there are users to mention and no edit is in
            // progress.
            val mention = if (editingMessage == null && mentionUsers.isNotEmpty()) activeMentionQuery(draft) else null
            if (mention != null) {
                // Picking a chip keeps the draft up to atIndex and then appends "@", the handle
                // and a space. Any text after atIndex is dropped. For example, atIndex 3 in "hi
                // @al" with handle "alice" gives "hi @alice ".
                val (atIndex, query) = mention
                MentionSuggestionChips(query, mentionUsers) { handle ->
                    onDraftChange(draft.substring(0, atIndex) + "@" + handle + " ")
                }
            }
            // The mic replaces the send button only when there is nothing to send, no recording is
            // running and no edit is in progress.
            val showMic = draft.isBlank() && !recording && editingMessage == null
            softTip?.let { tip ->
                Text(
                    tip,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 2.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The panel is hidden while the composer is disabled, even if showAttach is still
            // true.
            if (showAttach && enabled) {
                AttachActionsPanel({ action ->
                    when (action) {
                        // Gallery and View once both use the in-app picker and set the same two
                        // view-once flags. They differ only in the value and the tip.
                        AttachAction.Gallery -> {
                            pendingViewOnce = false
                            inAppMediaPickViewOnce = false
                            showAttach = false
                            showInAppMediaPick = true
                        }
                        AttachAction.ViewOnce -> {
                            pendingViewOnce = true
                            inAppMediaPickViewOnce = true
                            softTip = "View once — pick a photo or video"
                            showAttach = false
                            showInAppMediaPick = true
                        }
                        AttachAction.Document -> pickDoc.launch("*/*")
                        // Video and VideoNote open the same in-app picker without view-once. The
                        // dialog itself tells whether the item is a video.
                        AttachAction.Video, AttachAction.VideoNote -> {
                            inAppMediaPickViewOnce = false
                            showAttach = false
                            showInAppMediaPick = true
                        }
                        AttachAction.Camera -> {
                            showAttach = false
                            showCameraChooser = true
                        }
                        // These helpers get the permission launchers and the panel holders, so
                        // they can ask for permission first or open the sheet directly.
                        AttachAction.Location ->
                            openLocationShare(context, locationLaunch, showAttachState, showLocationState)
                        AttachAction.Contact ->
                            openContactShare(context, contactsLaunch, scope, showAttachState, deviceContactsState, showContactsState)
                        AttachAction.Stickers -> {
                            showAttach = false
                            showStickers = true
                        }
                        AttachAction.Poll -> {
                            showAttach = false
                            showPoll = true
                        }
                        AttachAction.Event -> {
                            showAttach = false
                            showEventWhen = true
                        }
                        AttachAction.Payment -> {
                            showAttach = false
                            showPayment = true
                        }
                        AttachAction.Schedule -> {
                            showAttach = false
                            showSchedule = true
                        }
                        else -> showAttach = false
                    }
                })
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // While recording, the attach button and the text field are replaced by a
                // recording strip and a cancel button.
                if (recording) {
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(24.dp),
                        color = MaterialTheme.colorScheme.errorContainer,
                    ) {
                        // The strip shows a red dot, the elapsed time from formatVoiceMs and a
                        // level bar whose alpha is amp × 0.75 + 0.25, kept between 0.25 and 1. For
                        // example, amp 0 gives 0.25, amp 0.4 gives 0.55 and amp 1 gives 1.
                        Row(
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Box(
                                Modifier.size(10.dp)
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.error)
                            )
                            Text(
                                formatVoiceMs(elapsedMs),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            // Level bar: opacity follows the recorder amplitude.
                            Box(
                                Modifier.weight(1f)
                                    .height(6.dp)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(
                                        MaterialTheme.colorScheme.error.copy(
                                            alpha = (amp * 0.75f + 0.25f).coerceIn(0.25f, 1f)
                                        )
                                    )
                            )
                            // The "1" toggle flips voiceViewOnce, which stopVoiceAndSend reads
                            // through its holder. Each new press on the mic resets it to false.
                            Box(
                                modifier = Modifier.size(36.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (voiceViewOnce) GlColors.Primary
                                        else MaterialTheme.colorScheme.onErrorContainer.copy(alpha = 0.18f)
                                    )
                                    .clickable { voiceViewOnce = !voiceViewOnce },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "1",
                                    color = if (voiceViewOnce) MaterialTheme.colorScheme.onPrimary
                                    else MaterialTheme.colorScheme.onErrorContainer,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            }
                        }
                    }
                    // cancelVoice ends the recording without sending it.
                    IconButton(onClick = { cancelVoice(recorder, recordingState, voiceViewOnceState, softTipState) }) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel recording")
                    }
                } else {
                    Box(
                        modifier = Modifier.size(40.dp)
                            .clip(CircleShape)
                            .background(
                                if (showAttach) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f)
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // This round button and the paperclip inside the field both toggle the
                        // same attach panel.
                        IconButton(
                            onClick = { showAttach = !showAttach },
                            modifier = Modifier.size(40.dp),
                            enabled = enabled && !sending,
                        ) {
                            Icon(
                                Icons.Default.Add,
                                contentDescription = "More",
                                tint = if (showAttach) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(22.dp),
                        color = MaterialTheme.colorScheme.surface,
                        tonalElevation = 0.dp,
                        shadowElevation = 0.dp,
                    ) {
                        Row(
                            modifier = Modifier.padding(start = 4.dp, end = 2.dp),
                            verticalAlignment = Alignment.Bottom,
                        ) {
                            // The field is disabled while a send is in progress, so the draft
                            // cannot change under a send that has captured it. It grows up to five
                            // lines.
                            BasicTextField(
                                value = draft,
                                onValueChange = onDraftChange,
                                modifier = Modifier.weight(1f).padding(horizontal = 10.dp, vertical = 12.dp),
                                enabled = enabled && !sending,
                                textStyle = TextStyle(
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = MaterialTheme.typography.bodyLarge.fontSize,
                                ),
                                maxLines = 5,
                                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                                decorationBox = { inner ->
                                    Box {
                                        if (draft.isEmpty()) {
                                            Text(placeholder, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                        }
                                        inner()
                                    }
                                },
                            )
                            IconButton(
                                onClick = { showAttach = !showAttach },
                                modifier = Modifier.size(40.dp),
                                enabled = enabled && !sending,
                            ) {
                                Icon(
                                    Icons.Default.AttachFile,
                                    contentDescription = "Attach",
                                    tint = if (showAttach) MaterialTheme.colorScheme.primary
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // The camera shortcut closes the attach panel and opens the
                            // Photo/Video chooser.
                            IconButton(
                                onClick = {
                                    showAttach = false
                                    showCameraChooser = true
                                },
                                modifier = Modifier.size(40.dp),
                                enabled = enabled && !sending,
                            ) {
                                Icon(
                                    Icons.Default.CameraAlt,
                                    contentDescription = "Camera",
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
                // Holding the mic starts a voice note; otherwise the button sends text.
                val pressToRecord = if ((showMic || recording) && enabled && !sending && !voiceBusy) {
                    // The gesture handler is attached only while the mic or the recording state is
                    // shown and input is allowed. Otherwise the send button has no press handling
                    // here.
                    Modifier.pointerInput(Unit) {
                        detectTapGestures(
                            onPress = {
                                if (!enabled || sending || voiceBusy) return@detectTapGestures
                                val micGranted = ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.RECORD_AUDIO,
                                ) == PackageManager.PERMISSION_GRANTED
                                if (!micGranted) {
                                    // Without the microphone permission, the rationale dialog is
                                    // shown first and this press ends without recording.
                                    showMicRationale = true
                                    return@detectTapGestures
                                }
                                showAttach = false
                                voiceViewOnce = false
                                if (runCatching { recorder.start() }.isFailure) {
                                    // Any exception from recorder.start() is caught, and no
                                    // recording state is set.
                                    softTip = "Could not start recording"
                                    return@detectTapGestures
                                }
                                recording = true
                                if (tryAwaitRelease() && recording) {
                                    // tryAwaitRelease is true when the finger lifts normally. It
                                    // is false when the gesture is cancelled, and then the
                                    // recording keeps running until the send or cancel button is
                                    // used. recording is checked again because cancelVoice can
                                    // clear it while the finger is still down.
                                    stopVoiceAndSend(recorder, isGroup, peerPublicKey, myPrivateKey, peerUserId, scope, recordingState, softTipState, voiceBusyState, voiceViewOnceState, replyTo, context, outbox, conversationUuid, isOnline, onQueuedOffline, onError, onSent)
                                }
                            },
                        )
                    }
                } else {
                    Modifier
                }
                // The button is green only when a send or record action is possible. The press
                // modifier is chained last, so it covers the whole 48 dp circle.
                Box(
                    modifier = Modifier.size(48.dp)
                        .clip(CircleShape)
                        .background(
                            if (enabled && !sending && !voiceBusy) WaColors.Green
                            else MaterialTheme.colorScheme.surfaceVariant
                        )
                        .then(pressToRecord),
                    contentAlignment = Alignment.Center,
                ) {
                    // A spinner replaces every action while text is sending or a voice note is
                    // being processed.
                    if (!sending && !voiceBusy) {
                        if (recording) {
                            // Tapping send during a recording stops it and sends it, the same as
                            // releasing a held press.
                            IconButton(onClick = {
                                stopVoiceAndSend(recorder, isGroup, peerPublicKey, myPrivateKey, peerUserId, scope, recordingState, softTipState, voiceBusyState, voiceViewOnceState, replyTo, context, outbox, conversationUuid, isOnline, onQueuedOffline, onError, onSent)
                            }) {
                                Icon(
                                    Icons.AutoMirrored.Filled.Send,
                                    contentDescription = "Send voice note",
                                    tint = MaterialTheme.colorScheme.onPrimary,
                                )
                            }
                        } else if (showMic) {
                            Icon(
                                Icons.Default.Mic,
                                contentDescription = "Hold to record",
                                tint = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            // A long press schedules the draft instead (the schedule dialog's hint).
                            Box(
                                Modifier.size(48.dp).combinedClickable(
                                    enabled = enabled && !sending && draft.isNotBlank(),
                                    role = Role.Button,
                                    onLongClick = { showSchedule = true },
                                ) {
                                    // A tap sends the draft, and a long press opens the schedule
                                    // dialog. The button is disabled for a blank draft.
                                    sendText(draft, enabled, sending, editingMessage, mentionUsers, replyTo, topicUuid, outbox, onDraftChange, onClearReply, onTypingChanged, scope, onSendingChange, conversationUuid, peerUserId, isGroup, onQueuedOffline, onError, context, onSent, isOnline, chat, myPrivateKey, peerPublicKey, store, refreshPeerPublicKey, ensureMyPrivateKey, onE2eeSendResult, onClearEdit, onQueuedForKeys)
                                },
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    Icons.AutoMirrored.Filled.Send,
                                    contentDescription = "Send",
                                    tint = MaterialTheme.colorScheme.onPrimary,
                                )
                            }
                        }
                    } else {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.dp,
                        )
                    }
                }
            }
        }

        // Closing the dialog resets all three pick flags, so a cancelled view-once pick does not
        // carry over.
        if (showInAppMediaPick) {
            ChatMediaPickDialog(
                inAppMediaPickViewOnce,
                {
                    showInAppMediaPick = false
                    inAppMediaPickViewOnce = false
                    pendingViewOnce = false
                },
            ) { uri, caption, isVideo, viewOnce ->
                showInAppMediaPick = false
                inAppMediaPickViewOnce = false
                pendingViewOnce = false
                // A blank caption becomes null, so no empty caption is sent. Note that uploadImage
                // takes viewOnce before the caption, while uploadVideo takes them the other way
                // round.
                val text = caption.takeIf { it.isNotBlank() }
                if (isVideo) {
                    uploadVideo(isGroup, peerPublicKey, myPrivateKey, onSendingChange, scope, showAttachState, pendingViewOnceState, softTipState, context, replyTo, outbox, onError, conversationUuid, peerUserId, isOnline, onQueuedOffline, onSent, uri, text, viewOnce)
                } else {
                    uploadImage(isGroup, peerPublicKey, myPrivateKey, peerUserId, onSendingChange, scope, showAttachState, softTipState, pendingViewOnceState, context, replyTo, outbox, onError, conversationUuid, onDraftChange, isOnline, onQueuedOffline, onSent, uri, viewOnce, text)
                }
            }
        }

        // The Uri is read into a local once, so the sheet content and the effects below use one
        // value for this composition.
        val capUri = pendingCaptionUri
        if (capUri != null) {
            // videoFrame is keyed on the Uri and the video flag, so picking a new item throws away
            // the previous preview frame.
            var videoFrame by remember(capUri, pendingCaptionIsVideo) { mutableStateOf<Bitmap?>(null) }
            LaunchedEffect(capUri, pendingCaptionIsVideo) {
                if (!pendingCaptionIsVideo) {
                    videoFrame = null
                    return@LaunchedEffect
                }
                // The frame is decoded on the IO dispatcher. frameAtTime with no time asks the
                // platform for a frame of its choosing. The retriever is released in finally, and
                // any exception leaves a null frame, so only the play icon is shown.
                videoFrame = withContext(Dispatchers.IO) {
                    runCatching {
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(context, capUri)
                            retriever.frameAtTime
                        } finally {
                            retriever.release()
                        }
                    }.getOrNull()
                }
            }
            // Dismissing the sheet clears the Uri, which removes the sheet, and resets the video
            // flag.
            ModalBottomSheet(
                onDismissRequest = {
                    pendingCaptionUri = null
                    pendingCaptionIsVideo = false
                },
                sheetState = sheetState,
                containerColor = MaterialTheme.colorScheme.surface,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The title covers all four cases of view-once and video. View-once is checked
                    // first.
                    Text(
                        if (pendingCaptionViewOnce && pendingCaptionIsVideo) "View once video"
                        else if (pendingCaptionViewOnce) "View once photo"
                        else if (pendingCaptionIsVideo) "Send video"
                        else "Send photo",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    if (pendingCaptionIsVideo) {
                        Box(
                            modifier = Modifier.fillMaxWidth()
                                .heightIn(160.dp, 280.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant),
                            contentAlignment = Alignment.Center,
                        ) {
                            val frame = videoFrame
                            if (frame != null) {
                                Image(
                                    frame.asImageBitmap(),
                                    contentDescription = "Video preview",
                                    modifier = Modifier.fillMaxWidth().heightIn(160.dp, 280.dp),
                                    contentScale = ContentScale.Crop,
                                )
                            }
                            Icon(
                                Icons.Default.PlayArrow,
                                contentDescription = null,
                                modifier = Modifier.size(48.dp)
                                    .clip(CircleShape)
                                    .background(GlColors.Primary.copy(alpha = 0.85f))
                                    .padding(8.dp),
                                tint = MaterialTheme.colorScheme.onPrimary,
                            )
                        }
                    } else {
                        AsyncImage(
                            model = capUri,
                            contentDescription = "Photo preview",
                            modifier = Modifier.fillMaxWidth()
                                .heightIn(160.dp, 280.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                    ) {
                        BasicTextField(
                            value = captionDraft,
                            onValueChange = { captionDraft = it },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                            textStyle = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = MaterialTheme.typography.bodyLarge.fontSize,
                            ),
                            maxLines = 4,
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                            decorationBox = { inner ->
                                Box {
                                    if (captionDraft.isEmpty()) {
                                        Text("Add a caption", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                    inner()
                                }
                            },
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // This toggle can change the view-once choice that was set by the
                            // picker or the camera before the item is sent.
                            Box(
                                modifier = Modifier.size(36.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (pendingCaptionViewOnce) GlColors.Primary
                                        else MaterialTheme.colorScheme.surfaceVariant
                                    )
                                    .clickable { pendingCaptionViewOnce = !pendingCaptionViewOnce },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "1",
                                    color = if (pendingCaptionViewOnce) MaterialTheme.colorScheme.onPrimary
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            }
                            Text(
                                if (pendingCaptionViewOnce) "View once" else "Normal",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Cancel clears the pending item, which closes the sheet without
                            // sending anything.
                            TextButton(onClick = {
                                pendingCaptionUri = null
                                pendingCaptionIsVideo = false
                                pendingCaptionViewOnce = false
                            }) {
                                Text("Cancel")
                            }
                            // The values are read into locals before the state is cleared.
                            // Clearing pendingCaptionUri removes the sheet, and the upload still
                            // needs the Uri, the caption and both flags.
                            IconButton(
                                onClick = {
                                    val uri = pendingCaptionUri
                                    if (uri != null) {
                                        // The caption is trimmed and a blank caption becomes null,
                                        // so the photo or video can be sent without a caption.
                                        val caption = captionDraft.trim().takeIf { it.isNotBlank() }
                                        val viewOnce = pendingCaptionViewOnce
                                        val isVideo = pendingCaptionIsVideo
                                        pendingCaptionUri = null
                                        pendingCaptionIsVideo = false
                                        pendingCaptionViewOnce = false
                                        captionDraft = ""
                                        if (isVideo) {
                                            uploadVideo(isGroup, peerPublicKey, myPrivateKey, onSendingChange, scope, showAttachState, pendingViewOnceState, softTipState, context, replyTo, outbox, onError, conversationUuid, peerUserId, isOnline, onQueuedOffline, onSent, uri, caption, viewOnce)
                                        } else {
                                            uploadImage(isGroup, peerPublicKey, myPrivateKey, peerUserId, onSendingChange, scope, showAttachState, softTipState, pendingViewOnceState, context, replyTo, outbox, onError, conversationUuid, onDraftChange, isOnline, onQueuedOffline, onSent, uri, viewOnce, caption)
                                        }
                                    }
                                },
                                modifier = Modifier.clip(CircleShape).background(GlColors.Primary),
                            ) {
                                Icon(
                                    Icons.AutoMirrored.Filled.Send,
                                    contentDescription = if (pendingCaptionIsVideo) "Send video" else "Send photo",
                                    tint = MaterialTheme.colorScheme.onPrimary,
                                )
                            }
                        }
                    }
                }
            }
        }

        // In this dialog the confirm slot is Photo and the dismiss slot is Video. Both click
        // handlers are built from the chooser, capture and tip holders together with the matching
        // launchers.
        if (showCameraChooser) {
            AlertDialog(
                onDismissRequest = { showCameraChooser = false },
                confirmButton = {
                    TextButton(
                        onClick = LaunchCameraAction(
                            showCameraChooserState, context, showCameraRationaleState, takePicturePreview, showAttachState,
                            takePicture, cameraCaptureFileState, cameraCaptureUriState, softTipState,
                        ),
                    ) {
                        Text("Photo")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = LaunchCameraVideoAction(
                            showCameraChooserState, context, camLaunch, captureVideo, videoCaptureFileState,
                            videoCaptureUriState, showAttachState, softTipState,
                        ),
                    ) {
                        Text("Video")
                    }
                },
                title = { Text("Camera") },
                text = { Text("Take a photo or record a video.") },
            )
        }

        // The sheet has two send paths: the current location sent once, or a live share for the
        // chosen number of minutes.
        if (showLocation) {
            LocationShareSheet(
                { showLocation = false },
                { sendCurrentLocation(scope, showLocationState, showAttachState, context, replyTo, onError, chat, conversationUuid, onSent) },
            ) { minutes ->
                sendLiveLocationShare(context, chat, conversationUuid, replyTo, scope, onSent, onError, showLocationState, showAttachState, minutes)
            }
        }

        if (showStickers) {
            // Two of the sheet's callbacks open GIF search and close the sticker sheet. Emoji
            // stickers and remote stickers or GIFs each have their own send helper.
            StickerPickerSheet(
                { showStickers = false },
                { emoji -> sendStickerEmojiNow(scope, chat, conversationUuid, replyTo, showStickersState, showAttachState, onSent, onError, emoji) },
                {
                    showStickers = false
                    showGif = true
                },
                {
                    showStickers = false
                    showGif = true
                },
                { url, isGif ->
                    sendRemoteStickerOrGif(replyTo, scope, showStickersState, showGifState, showAttachState, softTipState, context, onError, chat, conversationUuid, onSent, url, isGif)
                },
            )
        }

        // A picked GIF is always sent with animated = true.
        if (showGif) {
            GifSearchDialog(
                chat,
                { showGif = false },
                { url ->
                    sendRemoteStickerOrGif(replyTo, scope, showStickersState, showGifState, showAttachState, softTipState, context, onError, chat, conversationUuid, onSent, url, true)
                },
            )
        }

        if (showContacts) {
            ShareContactPickerDialog(deviceContacts, { showContacts = false }) { contact ->
                sendPickedContact(scope, chat, conversationUuid, replyTo, showContactsState, onSent, onError, contact)
            }
        }

        // The payment dialog sends by itself. Here it only maps its close and sent events.
        if (showPayment) {
            PeerPaymentComposeDialog(
                conversationUuid = conversationUuid,
                chat = chat,
                onDismiss = { showPayment = false },
                onSent = { onSent() },
            )
        }

        // The draft (and the reply it answers) is sent later by the server; the composer empties.
        if (showSchedule) {
            ScheduleMessageDialog(
                onDismiss = { showSchedule = false },
                onSchedule = { iso, label ->
                    showSchedule = false
                    scope.launch {
                        // The draft, as it is when the dialog confirms, is scheduled together with
                        // the uuid of the reply target. The composer is emptied only on success,
                        // and failures go to onError through ApiError.message.
                        runCatching { chat.scheduleMessage(conversationUuid, draft, iso, replyTo?.uuid) }
                            .onSuccess {
                                onDraftChange("")
                                onClearReply()
                                onClearEdit()
                                softTip = "Scheduled: $label"
                            }
                            .onFailure { onError(ApiError.message(it)) }
                    }
                },
            )
        }

        // The poll is checked and sent inline. Options are trimmed and empty ones dropped, so a
        // blank option B leaves one option and shows the error.
        if (showPoll) {
            AlertDialog(
                onDismissRequest = { showPoll = false },
                confirmButton = {
                    TextButton(onClick = {
                        val question = pollQuestion.trim()
                        val options = listOf(pollOptA.trim(), pollOptB.trim()).filter { it.isNotEmpty() }
                        if (question.isEmpty() || options.size < 2) {
                            onError("Add a question and two options")
                        } else {
                            showPoll = false
                            showAttach = false
                            scope.launch {
                                // On failure the error text is the exception message, or a fixed
                                // message when it has none. The poll fields are kept so the user
                                // can try again.
                                runCatching { chat.sendPoll(conversationUuid, question, options) }
                                    .onSuccess {
                                        pollQuestion = ""
                                        pollOptA = ""
                                        pollOptB = ""
                                        onSent()
                                    }
                                    .onFailure { onError(it.message ?: "Could not send poll") }
                            }
                        }
                    }) {
                        Text("Send")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showPoll = false }) {
                        Text("Cancel")
                    }
                },
                title = { Text("New poll") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = pollQuestion,
                            onValueChange = { pollQuestion = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Question") },
                            singleLine = true,
                        )
                        OutlinedTextField(
                            value = pollOptA,
                            onValueChange = { pollOptA = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Option A") },
                            singleLine = true,
                        )
                        OutlinedTextField(
                            value = pollOptB,
                            onValueChange = { pollOptB = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Option B") },
                            singleLine = true,
                        )
                    }
                },
            )
        }

        // Allow starts the system permission request. The other two actions only close the dialog
        // or open the app's permission settings.
        if (showMicRationale) {
            PermissionRationaleDialog(
                "Microphone for voice notes",
                "Parlo needs microphone access to record voice messages in this chat.",
                "Allow",
                {
                    showMicRationale = false
                    micLaunch.launch(Manifest.permission.RECORD_AUDIO)
                },
                { showMicRationale = false },
                {
                    showMicRationale = false
                    AppPermissions.openAppPermissionSettings(context)
                },
            )
        }

        if (showCameraRationale) {
            PermissionRationaleDialog(
                "Camera for photos",
                "Parlo needs camera access to take photos and videos in this chat.",
                "Allow",
                {
                    showCameraRationale = false
                    camLaunch.launch(Manifest.permission.CAMERA)
                },
                { showCameraRationale = false },
                {
                    showCameraRationale = false
                    AppPermissions.openAppPermissionSettings(context)
                },
            )
        }

        // The draft is used as the event title. sendEventAt does not clear it.
        if (showEventWhen) {
            EventWhenPickerDialog({ showEventWhen = false }) { iso, label ->
                sendEventAt(draft, scope, showEventWhenState, showAttachState, chat, conversationUuid, onSent, onError, iso, label)
            }
        }
    }
}

/**
 * Starts an outbox flush now through the application container. If reaching the container or
 * starting the flush throws, the flush is handed to OutboxFlushScheduler instead. reason labels
 * what started the flush.
 */
internal fun kickOutboxFlush(context: Context, reason: String) {
    val queued = runCatching {
        (context.applicationContext as MessengerApp).container.flushOutboxAsync(reason)
    }
    if (queued.isFailure) {
        OutboxFlushScheduler.enqueue(context)
    }
}

/**
 * Stages a photo, puts it in the outbox as media and starts a flush. The caller's UI is updated
 * through callbacks and holders. The view-once selection is carried as an argument, while
 * imagePreviewState is a holder that callers fill with the pending view-once flag, and it is set
 * to false here. The order of steps is: close the menu, show a tip, raise sending, stage the file
 * on IO, cache it, enqueue, delete the staged copy, lower sending, report, then flush.
 */
internal fun uploadImage(
    isGroup: Boolean,
    peerKey: String?,
    myKey: String?,
    peerUserId: Long?,
    onSendingChange: (Boolean) -> Unit,
    scope: CoroutineScope,
    attachMenuState: MutableState<Boolean>,
    softTipState: MutableState<String?>,
    imagePreviewState: MutableState<Boolean>,
    context: Context,
    replyTo: MessageDto?,
    outbox: MessageOutbox?,
    onError: (String) -> Unit,
    conversationUuid: String?,
    onDraftChange: (String) -> Unit,
    isOnline: Boolean,
    onQueuedOffline: () -> Unit,
    onSent: () -> Unit,
    uri: Uri,
    viewOnce: Boolean,
    captionRaw: String? = null,
) {
    var softTip by softTipState
    attachMenuState.value = false
    // A photo counts as encryption-ready only in a one-to-one chat with both keys non-blank. Here
    // it only picks the wording of the tips.
    val e2eeReady = !isGroup && !peerKey.isNullOrBlank() && !myKey.isNullOrBlank()
    softTip = when {
        e2eeReady -> "Encrypting photo…"
        !isGroup && peerUserId != null -> "Photo sending (clear · peer keys not ready)…"
        else -> "Photo sending…"
    }
    onSendingChange(true)
    imagePreviewState.value = false
    // A blank caption becomes null, so an empty caption is never enqueued.
    val captionTrim = captionRaw?.trim()?.takeIf { it.isNotBlank() }
    scope.launch(Dispatchers.IO) {
        val settings = SettingsPrefs(context)
        // The HD choice is read from settings when the upload runs, not when the photo was picked.
        val hd = MediaUploadQuality.isHd(settings, context)
        val replyUuid = replyTo?.uuid?.takeIf { it.isNotBlank() }
        // This id is used both as the outbox client message id and as the key for the local cache
        // of sent media.
        val sentLocalUuid = UUID.randomUUID().toString()
        // A null result is turned into an exception with a readable message, so the failure branch
        // can show it through onError.
        val stagedResult = runCatching {
            UriFileHelper.prepareImageForUpload(context, uri, hd)
                ?: throw IllegalStateException(
                    "Could not prepare this photo — try again or pick JPG/PNG from gallery",
                )
        }
        val staged = stagedResult.getOrNull()
        if (staged == null) {
            withContext(Dispatchers.Main) {
                onSendingChange(false)
                softTip = ""
                onError(stagedResult.exceptionOrNull()?.message.orEmpty())
            }
            return@launch
        }
        val sentCache = LocalSentMediaCache(context)
        // The staged file is remembered first, so a preview exists before enqueueing finishes.
        sentCache.remember(sentLocalUuid, staged)
        val ob = outbox ?: MessageOutbox(context)
        val enqueued = runCatching {
            ob.enqueueMedia(
                conversationUuid = conversationUuid.orEmpty(),
                kind = "image",
                sourceFile = staged,
                caption = captionTrim,
                replyToUuid = replyUuid,
                viewOnce = viewOnce,
                fileName = staged.name,
                mime = UriFileHelper.mimeForFile(staged, "image/webp"),
                clientMsgId = sentLocalUuid,
                peerUserId = peerUserId,
                isGroup = isGroup,
            )
        }
        // Point the cache at the outbox's own copy before the staged file is deleted.
        enqueued.getOrNull()?.localFilePath?.let { path ->
            val queuedFile = File(path)
            if (queuedFile.exists()) {
                sentCache.remember(sentLocalUuid, queuedFile)
                // The outbox copy is also cached under the outbox item's id, so it can be found by
                // either id. This happens only when the queued file exists.
                sentCache.remember(enqueued.getOrNull()!!.id, queuedFile)
            }
        }
        // The staged copy is deleted after every outcome. When enqueueing succeeds, the outbox
        // works from its own file.
        runCatching { staged.delete() }
        withContext(Dispatchers.Main) {
            onSendingChange(false)
            enqueued.onSuccess {
                // The draft is cleared only when a caption was sent.
                if (captionTrim != null) onDraftChange("")
                if (!isOnline) onQueuedOffline()
                // The result tip is chosen in order: offline queue first, then view-once, then
                // encrypted, then clear text in a direct chat, and plain "Photo sent" otherwise.
                softTip = when {
                    !isOnline -> "Photo queued — will send when online"
                    viewOnce -> "View-once photo sent"
                    e2eeReady -> "Photo sent (encrypted)"
                    !isGroup && peerUserId != null -> "Photo sent (clear)"
                    else -> "Photo sent"
                }
            }.onFailure { e ->
                softTip = ""
                onError(e.message.orEmpty())
            }
        }
        // A failed enqueue stops here, so no flush is started and onSent is not called.
        if (enqueued.isFailure) return@launch
        // After a successful enqueue, the flush is started from the IO coroutine. Then the tip is
        // cleared and onSent runs on the main dispatcher.
        kickOutboxFlush(context, "photo")
        withContext(Dispatchers.Main) {
            softTip = ""
            onSent()
        }
    }
}

// Send helpers for stickers and GIFs, polls and events: each one updates some UI state,
// then launches the send on a coroutine scope and reports the outcome back on the main
// dispatcher.
internal fun sendRemoteStickerOrGif(
    replyToDto: MessageDto?,
    scope: kotlinx.coroutines.CoroutineScope,
    showStickerPanel: androidx.compose.runtime.MutableState<Boolean>,
    showGifPanel: androidx.compose.runtime.MutableState<Boolean>,
    showAttachMenu: androidx.compose.runtime.MutableState<Boolean>,
    softTip: androidx.compose.runtime.MutableState<String?>,
    context: android.content.Context,
    onError: (String) -> Unit,
    repo: ChatRepository,
    uuid: String,
    onSent: () -> Unit,
    url: String,
    animated: Boolean,
) {
    // All three panels are closed before the download, so the user cannot pick again while this
    // send is running.
    showStickerPanel.value = false
    showGifPanel.value = false
    showAttachMenu.value = false
    softTip.value = "Sending…"
    // A blank reply uuid becomes null, so no empty reply reference is sent.
    val replyTo = replyToDto?.uuid?.takeUnless { it.isBlank() }
    // Animated items, or any URL pointing at a .gif, are sent as GIFs; the rest as sticker images.
    val isGif = animated || url.contains(".gif", ignoreCase = true)
    scope.launch(Dispatchers.IO) {
        // The remote file is downloaded to the playback cache under a fixed name. A null result
        // means the download failed, and the error helper reports it without calling the
        // repository.
        val file = MediaGallerySaver.cacheForPlayback(
            context,
            url,
            if (isGif) "clip.gif" else "sticker.webp",
            SavedMediaKind.Image,
        )
        if (file == null) {
            withContext(Dispatchers.Main) { sendRemoteStickerError(onError, softTip) }
            return@launch
        }
        runCatching {
            // Stickers are sent with a false flag as the fourth argument. GIFs use their own
            // repository call.
            if (isGif) repo.sendGif(uuid, file, replyTo)
            else repo.sendStickerImage(uuid, file, replyTo, false)
        }.onSuccess {
            withContext(Dispatchers.Main) { sendRemoteStickerOrGifSent(onSent, softTip) }
        }.onFailure { e ->
            withContext(Dispatchers.Main) { sendRemoteStickerOrGifError(onError, e, softTip) }
        }
    }
}
/**
 * Checks the poll first and closes the panels only when it passes. The three field holders are
 * given to sendPollSent, which runs on the main dispatcher after a successful send.
 */
internal fun sendPollNow(
    onError: (String) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    pollQuestion: androidx.compose.runtime.MutableState<String>,
    pollOptA: androidx.compose.runtime.MutableState<String>,
    pollOptB: androidx.compose.runtime.MutableState<String>,
    showPollPanel: androidx.compose.runtime.MutableState<Boolean>,
    showAttachMenu: androidx.compose.runtime.MutableState<Boolean>,
    repo: ChatRepository,
    uuid: String,
    onSent: () -> Unit,
) {
    val q = pollQuestion.value.trim()
    // Options are trimmed and empty ones removed. For example, a question with options "Yes" and "
    // " leaves one option and is rejected.
    val opts = listOf(pollOptA.value, pollOptB.value).map { it.trim() }.filter { it.isNotEmpty() }
    if (q.isEmpty() || opts.size < 2) {
        onError("Poll needs a question and two options")
        return
    }
    showPollPanel.value = false
    showAttachMenu.value = false
    scope.launch(Dispatchers.IO) {
        runCatching { repo.sendPoll(uuid, q, opts) }
            .onSuccess { withContext(Dispatchers.Main) { sendPollSent(onSent, pollQuestion, pollOptA, pollOptB) } }
            .onFailure { e ->
                withContext(Dispatchers.Main) { sendPollError(e, onError) }
            }
    }
}

internal fun sendEventAt(
    title: String,
    scope: kotlinx.coroutines.CoroutineScope,
    showEventPanel: androidx.compose.runtime.MutableState<Boolean>,
    showAttachMenu: androidx.compose.runtime.MutableState<Boolean>,
    repo: ChatRepository,
    uuid: String,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    iso: String,
    label: String,
) {
    // The panels are closed before the send starts. Failures are reported through onError by
    // sendEventError.
    showEventPanel.value = false
    showAttachMenu.value = false
    // The title falls back from the trimmed text to the label, and then to "Event". For example, a
    // blank draft with the label "Fri 18:00" gives the title "Fri 18:00".
    val t = title.trim().ifBlank { label.ifBlank { "Event" } }
    scope.launch(Dispatchers.IO) {
        runCatching { repo.sendEvent(uuid, t, label, iso) }
            .onSuccess { withContext(Dispatchers.Main) { sendEventSent(onSent) } }
            .onFailure { e ->
                withContext(Dispatchers.Main) { sendEventError(e, onError) }
            }
    }
}

// Formats a duration in milliseconds as minutes and zero-padded seconds, e.g. "1:05".
internal fun formatVoiceMs(ms: Long): String {
    // Milliseconds are cut down to whole seconds and negatives become 0. So -500 gives "0:00", 59
    // 999 gives "0:59" and 3 600 000 gives "60:00", because minutes are never turned into hours.
    val sec = (ms / 1000L).coerceAtLeast(0L)
    val m = sec / 60
    val s = sec % 60
    return "%d:%02d".format(m, s)
}

/**
 * Sends or edits the draft. With an outbox and no edit in progress, the text is enqueued and the
 * composer is cleared at once. Otherwise the text is sent directly with the sending flag raised:
 * an edit requires being online, and a new message goes through ChatE2eeText.sendPreferE2ee. The
 * outcome is reported through the callbacks, and onSendingChange(false) always runs at the end.
 */
internal fun sendText(
    draft: String,
    enabled: Boolean,
    sending: Boolean,
    editingMessage: MessageDto?,
    mentionUsers: List<Triple<Long, String, String>>,
    replyTo: MessageDto?,
    topicUuid: String?,
    outbox: MessageOutbox?,
    onDraftChange: (String) -> Unit,
    onClearReply: () -> Unit,
    onTypingChanged: (Boolean) -> Unit,
    scope: CoroutineScope,
    onSendingChange: (Boolean) -> Unit,
    conversationUuid: String,
    peerUserId: Long?,
    isGroup: Boolean,
    onQueuedOffline: () -> Unit,
    onError: (String) -> Unit,
    context: Context,
    onSent: () -> Unit,
    isOnline: Boolean,
    chat: ChatRepository,
    myPrivateKey: String?,
    peerPublicKey: String?,
    ratchet: E2eeRatchetStore,
    refreshPeerPublicKey: (suspend () -> String?)?,
    ensureMyPrivateKey: (suspend () -> String?)?,
    onE2eeSendResult: (Boolean) -> Unit,
    onClearEdit: () -> Unit,
    onQueuedForKeys: () -> Unit,
) {
    val text = draft.trim()
    // This guard rejects blank drafts, a disabled composer and a second tap while a send is still
    // in progress.
    if (text.isEmpty() || !enabled || sending) return
    val editUuid = editingMessage?.uuid

    // Mentions are found in the trimmed text, so they match what is actually sent.
    val mentions = resolveMentionedUserIds(text, mentionUsers)
    val replyUuid = replyTo?.uuid?.takeIf { it.isNotBlank() }
    // Placeholder topic ids are never sent to the server.
    val topicUuidSafe = topicUuid?.takeIf { it.isNotBlank() && !it.startsWith("fallback-") }

    // With an outbox, new messages go through the queue and the composer is cleared right away.
    if (outbox != null && editUuid.isNullOrBlank()) {
        onDraftChange("")
        onClearReply()
        onTypingChanged(false)
        scope.launch(Dispatchers.IO) {
            val result = runCatching {
                outbox.enqueue(
                    conversationUuid,
                    text,
                    replyUuid,
                    mentions.ifEmpty { null },
                    peerUserId,
                    isGroup,
                    topicUuid = topicUuidSafe,
                )
            }
            withContext(Dispatchers.Main) { sendTextEnqueued(result, onQueuedOffline, onError) }
            if (result.isFailure) return@launch
            // The flush starts only after a successful enqueue. onSent then runs on the main
            // dispatcher.
            kickOutboxFlush(context, "text")
            withContext(Dispatchers.Main) { sendTextSent(onSent) }
        }
        return
    }

    // sending is raised before the coroutine starts so a second tap is rejected by the guard
    // above. It is lowered after both the success and the failure handling.
    onSendingChange(true)
    // No dispatcher is given, so the callbacks below run on the scope's own context.
    scope.launch {
        // Triple of (sent encrypted, queued instead of sent, queued because keys are missing).
        val result = runCatching {
            if (!editUuid.isNullOrBlank()) {
                // Edits have no offline path. When offline, check throws, and the message goes to
                // onError through ApiError.message.
                check(isOnline) { "Can't edit while offline" }
                chat.editMessage(editUuid, text)
                return@runCatching Triple(false, false, false)
            }
            if (!isOnline && outbox != null) {
                outbox.enqueue(
                    conversationUuid,
                    text,
                    replyUuid,
                    mentions.ifEmpty { null },
                    peerUserId,
                    isGroup,
                    topicUuid = topicUuidSafe,
                )
                return@runCatching Triple(false, true, false)
            }
            val linkUrl = extractFirstHttpUrl(text)
            // A new client id is made for each direct send. The same id is passed to the server
            // call and used as a key for the local plaintext cache.
            val clientMsgId = UUID.randomUUID().toString()
            runCatching {
                val sent = ChatE2eeText.sendPreferE2ee(
                    chat,
                    conversationUuid,
                    text,
                    peerUserId,
                    isGroup,
                    myPrivateKey,
                    peerPublicKey,
                    ratchet,
                    replyUuid,
                    null,
                    mentions.ifEmpty { null },
                    topicUuidSafe?.let { mapOf("topic_uuid" to it) },
                    clientMsgId,
                    refreshPeerPublicKey,
                    ensureMyPrivateKey,
                    true,
                    true,
                )
                // The server only holds ciphertext, so the sender keeps its own plain text locally.
                if (sent.encrypted) {
                    // The plaintext is stored under three keys: the local client id, the client id
                    // the server returned and the server uuid. The sent message can then be
                    // matched whichever id shows up later.
                    val cache = LocalSentTextCache(context)
                    cache.remember(clientMsgId, text)
                    cache.remember(sent.message.clientMsgId, text)
                    cache.remember(sent.message.uuid, text)
                }
                if (!linkUrl.isNullOrBlank() || peerPublicKey.isNullOrBlank()) {
                    // The link preview is sent in its own IO coroutine, so the main result below
                    // does not wait for it.
                    scope.launch(Dispatchers.IO) {
                        sendTextLinkPreview(peerPublicKey, linkUrl, refreshPeerPublicKey, chat)
                    }
                }
                // A direct send is reported as not queued, with the first value saying whether it
                // went out encrypted.
                Triple(sent.encrypted, false, false)
            }.getOrElse { e ->
                if (outbox != null && e is ChatE2eeText.E2eeKeysMissingException) {
                    outbox.enqueue(
                        conversationUuid,
                        text,
                        replyUuid,
                        mentions.ifEmpty { null },
                        peerUserId,
                        isGroup,
                        topicUuid = topicUuidSafe,
                    )
                    return@runCatching Triple(false, true, true)
                }
                if (outbox == null || !MessageOutbox.isLikelyOffline(e)) throw e
                outbox.enqueue(
                    conversationUuid,
                    text,
                    replyUuid,
                    mentions.ifEmpty { null },
                    peerUserId,
                    isGroup,
                    topicUuid = topicUuidSafe,
                )
                Triple(false, true, false)
            }
        }
        // onE2eeSendResult fires only for messages that were actually sent. Every success,
        // including a queued one, clears the draft, the reply, the edit and typing.
        result.onSuccess { (encryptedWire, queued, queuedForKeys) ->
            if (!queued) onE2eeSendResult(encryptedWire)
            onDraftChange("")
            onClearReply()
            onClearEdit()
            onTypingChanged(false)
            // The reason for queueing decides the callback. Missing keys go to onQueuedForKeys,
            // going offline goes to onQueuedOffline, and a real send goes to sendTextSent.
            when {
                queued && queuedForKeys -> onQueuedForKeys()
                queued -> onQueuedOffline()
                else -> sendTextSent(onSent)
            }
        }
        // On failure the draft, the reply and the edit target are all kept, so the user can try
        // again.
        result.exceptionOrNull()?.let { onError(ApiError.message(it)) }
        // This runs after both success and failure. A failed send only lowers the flag after
        // onError has run.
        onSendingChange(false)
    }
}

/** The first http(s) link in [text], or null when it has none. */
internal fun extractFirstHttpUrl(text: String): String? =
    Regex("https?://[^\\s]+", RegexOption.IGNORE_CASE).find(text)?.value

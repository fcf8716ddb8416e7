package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.BuildConfig
import com.qualeno.messenger.crypto.ChatE2eeText
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessageDto
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val MentionSpanColor = LinkColor

@Composable
fun ChatComposerBar(
    conversationUuid: String,
    chat: ChatRepository,
    conversationKind: String,
    canSend: Boolean,
    currentUserId: Long,
    currentUserFromAvatarUrl: String?,
    currentUserPhoneNumber: String?,
    currentUserDisplayName: String,
    peerUserId: Long?,
    conversationTitle: String,
    myPrivateKey: String?,
    peerPublicKey: String?,
    ratchet: E2eeRatchetStore,
    refreshPeerPublicKey: suspend () -> String,
    ensureMyPrivateKey: suspend () -> String,
    onE2eeSendResult: (Boolean) -> Unit,
    draft: String,
    onDraftChange: (String) -> Unit,
    pendingAttachments: List<String>,
    pendingVoiceAttachments: List<String>,
    isSending: Boolean,
    onSendingChange: (Boolean) -> Unit,
    replyTo: MessageDto?,
    onClearReply: () -> Unit,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    showSnack: (String, String) -> Unit,
    modifier: Modifier = Modifier,
    isRecordingVoice: Boolean = false,
    typingPreviewLabel: String? = null,
    onTypingChanged: (Boolean) -> Unit = {},
    aiDraftSessionId: Long? = null,
    claudeDraftEnabled: Boolean = true,
    outbox: MessageOutbox? = null,
    isOnline: Boolean = true,
    onQueuedOffline: () -> Unit = {},
    editTarget: MessageDto? = null,
    onClearEdit: () -> Unit = {},
    onQueuedForKeys: () -> Unit = {},
    topicUuid: String? = null,
    onAttachMenuOpenChange: (Boolean) -> Unit = {},
) {
    // The hint is recomputed only when sending permission or the chat title changes.
    val placeholderHint = remember(canSend, conversationTitle) {
        Realtime.realtime.friendlyMessageHintForDisplay(canSend = canSend, chatDisplayName = conversationTitle)
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val hasDraft = draft.trim().isNotEmpty()
    val hasAttachmentDraft = pendingAttachments.size + pendingVoiceAttachments.size > 0
    val hasMediaDraft = pendingAttachments.isNotEmpty()
    // Text sending does not require a non-empty draft here, because sendText checks that itself.
    val canSendText = canSend && !isSending && !isRecordingTransform(isRecordingVoice)
    val canSendMedia = canSend && !isSending && hasMediaDraft
    val composerLocked = isRecordingVoice
    val showCloseReply = replyTo != null || editTarget != null

    var aiSubtitle by remember { mutableStateOf<String?>(null) }
    var showMentionPicker by remember { mutableStateOf(false) }
    var showAttachMenu by remember { mutableStateOf(false) }
    var showGalleryPicker by remember { mutableStateOf(false) }
    var showCameraCapture by remember { mutableStateOf(false) }
    var showDocumentPicker by remember { mutableStateOf(false) }
    var typingDebounceJob by remember { mutableStateOf<Job?>(null) }

    // Revoking send permission also clears any typing indicator already announced.
    LaunchedEffect(canSend) {
        if (!canSend) onTypingChanged(false)
    }
    // Opening the mention picker closes the attach menu, so at most one of them is shown at a
    // time.
    LaunchedEffect(showMentionPicker) {
        if (showMentionPicker) {
            showAttachMenu = false
            onAttachMenuOpenChange(false)
        }
    }

    val aiProviderLabel = BuildConfig.CLAUDE_CHAT_COMPOSITION_PROVIDER_LABEL

    val composerBarShape = RoundedCornerShape(16.dp)

    // Sends the trimmed draft. Blank text, sending disabled or a send already running make this a
    // no-op, so callers need not check first.
    fun sendText() {
        val text = draft.trim()
        if (text.isEmpty() || !canSend || isSending) return
        val editUuid = editTarget?.uuid

        val mentions = resolveMentionedUserIds(text, mentionTriples)
        // A blank reply uuid is treated the same as no reply.
        val replyUuid = replyTo?.uuid?.takeIf { it.isNotBlank() }
        // Placeholder topic ids are never sent to the server.
        val topicUuidSafe = topicUuid?.takeIf { it.isNotBlank() && !it.startsWith("fallback-") }

        // With an outbox, new messages go through the queue and the composer is cleared right away.
        if (outbox != null && editUuid.isNullOrBlank()) {
            // The composer is cleared before the enqueue finishes. If enqueueing fails, only
            // onError is reported and the draft stays cleared.
            onDraftChange("")
            onClearReply()
            onTypingChanged(false)
            scope.launch(Dispatchers.IO) {
                val result = runCatching {
                    outbox!!.enqueue(
                        conversationUuid,
                        text,
                        replyUuid,
                        mentions.ifEmpty { null },
                        peerUserId,
                        isGroup,
                        topicUuid = topicUuidSafe,
                    )
                }
                // Callbacks run on Main because the enqueue above runs on the IO dispatcher.
                withContext(Dispatchers.Main) {
                    result
                        .onSuccess { onQueuedOffline() }
                        .onFailure { onError(ApiError.message(it)) }
                }
                // The flush is kicked and onSent fires only after the message is actually stored
                // in the outbox.
                if (result.isFailure) return@launch
                kickOutboxFlush(context, "text")
                withContext(Dispatchers.Main) { onSent() }
            }
            return
        }

        // isSending is raised before the coroutine starts so a second tap is rejected by the guard
        // above. It is lowered after both the success and the failure handling.
        onSendingChange(true)
        scope.launch {
            // Triple of (sent encrypted, queued instead of sent, queued because keys are missing).
            val result = runCatching {
                // An edit changes an existing server message and is never queued, so editing
                // offline fails fast with an error shown to the user.
                if (!editUuid.isNullOrBlank()) {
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
                // The client id is created per send. It goes to the server and also serves as a
                // local cache key for the plain text.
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
                        // The same text is stored under the local client id, the client id echoed
                        // by the server and the server uuid. A later lookup then finds it
                        // whichever id the message carries.
                        val cache = LocalSentTextCache(context)
                        cache.remember(clientMsgId, text)
                        cache.remember(sent.message.clientMsgId, text)
                        cache.remember(sent.message.uuid, text)
                    }
                    // These follow-ups are fire-and-forget. They are not awaited, and their
                    // failures are swallowed so they never turn a successful send into an error.
                    if (!linkUrl.isNullOrBlank() || peerPublicKey.isNullOrBlank()) {
                        scope.launch(Dispatchers.IO) {
                            runCatching {
                                if (peerPublicKey.isNullOrBlank()) refreshPeerPublicKey()
                                if (!linkUrl.isNullOrBlank()) chat.fetchLinkPreview(linkUrl)
                            }
                        }
                    }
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
            // The E2EE result is reported only for messages that really went out, not for queued
            // ones.
            result.onSuccess { (encryptedWire, queued, queuedForKeys) ->
                if (!queued) onE2eeSendResult(encryptedWire)
                onDraftChange("")
                onClearReply()
                onClearEdit()
                onTypingChanged(false)
                when {
                    queued && queuedForKeys -> onQueuedForKeys()
                    queued -> onQueuedOffline()
                    else -> onSent()
                }
            }
            // Any exception from the edit or the send reaches the user as a message. The draft and
            // reply are then kept for a retry.
            result.exceptionOrNull()?.let { onError(ApiError.message(it)) }
            onSendingChange(false)
        }
    }
}

private fun isRecordingTransform(isRecordingVoice: Boolean): Boolean = isRecordingVoice

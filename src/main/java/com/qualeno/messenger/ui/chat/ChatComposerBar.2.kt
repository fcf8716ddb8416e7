package com.qualeno.messenger.ui.chat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.LocalSentMediaCache
import com.qualeno.messenger.data.MediaUploadQuality
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.OutboxFlushScheduler
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.api.MessageDto
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * If the container call throws, the flush is handed to OutboxFlushScheduler instead, so queued
 * messages still get a send attempt.
 */
private fun kickOutboxFlush(context: Context, reason: String) {
    val queued = runCatching {
        (context.applicationContext as MessengerApp).container.flushOutboxAsync(reason)
    }
    if (queued.isFailure) {
        OutboxFlushScheduler.enqueue(context)
    }
}

private fun uploadImage(
    isGroup: Boolean,
    peerKey: String?,
    myKey: String?,
    peerUserId: Long?,
    onSendingChange: (Boolean) -> Unit,
    scope: CoroutineScope,
    attachMenuState: MutableState<Boolean>,
    softTipState: MutableState<String>,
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
    // Groups are never marked as encrypted, and one-to-one chats count only when both keys are
    // non-blank.
    val e2eeReady = !isGroup && !peerKey.isNullOrBlank() && !myKey.isNullOrBlank()
    softTip = when {
        e2eeReady -> "Encrypting photo…"
        !isGroup && peerUserId != null -> "Photo sending (clear · peer keys not ready)…"
        else -> "Photo sending…"
    }
    onSendingChange(true)
    imagePreviewState.value = false
    // A blank caption becomes null, and the draft is cleared only when a caption was sent.
    val captionTrim = captionRaw?.trim()?.takeIf { it.isNotBlank() }
    scope.launch(Dispatchers.IO) {
        val settings = SettingsPrefs(context)
        val hd = MediaUploadQuality.isHd(settings, context)
        val replyUuid = replyTo?.uuid?.takeIf { it.isNotBlank() }
        // One UUID ties the cache entry to the outbox message.
        val sentLocalUuid = UUID.randomUUID().toString()
        val stagedResult = runCatching {
            UriFileHelper.prepareImageForUpload(context, uri, hd)
                ?: throw IllegalStateException(
                    "Could not prepare this photo — try again or pick JPG/PNG from gallery",
                )
        }
        // A null from prepareImageForUpload becomes an exception, so onError receives its message;
        // other exceptions without a message pass an empty string.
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
        sentCache.remember(sentLocalUuid, staged)
        val ob = outbox ?: MessageOutbox(context)
        val enqueued = runCatching {
            ob.enqueueMedia(
                localConversationUuid = conversationUuid,
                kind = "image",
                file = staged,
                caption = captionTrim,
                replyToUuid = replyUuid,
                isViewOnce = viewOnce,
                originalFilename = staged.name,
                contentTypeForTextBody = UriFileHelper.mimeForFile(staged, "image/webp"),
                localMessageUuid = sentLocalUuid,
                userId = peerUserId,
                isGroup = isGroup,
            )
        }
        // Point the cache at the outbox's own copy before the staged file is deleted.
        enqueued.getOrNull()?.localFilePath?.let { path ->
            val queuedFile = File(path)
            if (queuedFile.exists()) {
                sentCache.remember(sentLocalUuid, queuedFile)
                // Keyed by both the local UUID and the outbox entry id, so a lookup by either one
                // finds the queued copy.
                sentCache.remember(enqueued.getOrNull()!!.id, queuedFile)
            }
        }
        // The staged file is deleted whether or not the enqueue succeeded.
        runCatching { staged.delete() }
        withContext(Dispatchers.Main) {
            onSendingChange(false)
            enqueued.onSuccess {
                if (captionTrim != null) onDraftChange("")
                if (!isOnline) onQueuedOffline()
                // Being offline takes precedence, so a view-once or encrypted photo queued offline
                // shows the queued tip.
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
        // On failure the error was already shown above; there is no flush and onSent is never
        // called.
        if (enqueued.isFailure) return@launch
        kickOutboxFlush(context, "photo")
        withContext(Dispatchers.Main) {
            softTip = ""
            onSent()
        }
    }
}

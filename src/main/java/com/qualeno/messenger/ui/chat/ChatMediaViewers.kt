package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.ui.features.ViewOnceSecureViewer
import com.qualeno.messenger.ui.features.ViewOnceSession
import kotlinx.coroutines.launch

/**
 * The full-screen viewers a message row opens: the photo in [fullscreenImage], the video in
 * [fullscreenVideo] (url, message uuid) and the opened view-once item in [viewOnceSession]. Each
 * closes by clearing its state; a possible screenshot of a view-once item is reported to the server.
 */
@Composable
internal fun ChatMediaViewers(
    fullscreenImage: MutableState<String?>,
    fullscreenVideo: MutableState<Pair<String, String>?>,
    viewOnceSession: MutableState<ViewOnceSession?>,
    chat: ChatRepository,
) {
    val scope = rememberCoroutineScope()
    fullscreenImage.value?.let { url ->
        FullscreenImageDialog(url = url, onDismiss = { fullscreenImage.value = null })
    }
    fullscreenVideo.value?.let { (url, messageUuid) ->
        FullscreenVideoDialog(
            url = url,
            onDismiss = { fullscreenVideo.value = null },
            messageUuid = messageUuid.ifBlank { null },
        )
    }
    viewOnceSession.value?.let { session ->
        ViewOnceSecureViewer(
            mediaUrl = session.url,
            mediaType = session.type,
            expiresHint = session.expiresHint,
            deleteLocalFile = session.deleteLocalFile,
            onDismiss = { viewOnceSession.value = null },
            onPossibleScreenshot = {
                scope.launch { runCatching { chat.reportViewOnceScreenshot(session.messageUuid) } }
            },
        )
    }
}

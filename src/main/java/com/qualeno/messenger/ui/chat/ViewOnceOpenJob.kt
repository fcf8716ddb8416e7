/*
 * Opens a view-once message by asking ChatRepository for a one-time media link, preparing that
 * media for viewing in the app cache directory, then starting a ViewOnceSession and stripping the
 * message body in the local list. A failure at any step sets viewOnceErrorUuid and
 * viewOnceErrorText for this message id. Every normal return resets viewOnceBusyUuid to null.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.crypto.ViewOnceHonesty
import com.qualeno.messenger.crypto.ViewOnceMediaOpen
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.ViewOnceOpenWrap
import com.qualeno.messenger.ui.features.ViewOnceSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewOnceOpenJob(
    private val messageId: String,
    private val message: MessageDto,
    private val chat: ChatRepository,
    private val viewOnceBusyUuid: MutableState<String?>,
    private val viewOnceErrorUuid: MutableState<String?>,
    private val viewOnceErrorText: MutableState<String?>,
    private val chatContext: Context,
    private val viewOnceSession: MutableState<ViewOnceSession?>,
    private val messages: MutableState<List<MessageDto>>,
) {
    suspend fun execute() {
        // A thrown fetch error is caught here, reported for this message, and ends the job early.
        val wrap: ViewOnceOpenWrap = runCatching { chat.openViewOnce(messageId) }.getOrElse { e ->
            viewOnceBusyUuid.value = null
            viewOnceErrorUuid.value = messageId
            viewOnceErrorText.value = ApiError.message(e)
            return
        }
        // A null or whitespace-only link becomes empty; for example, "  " trims to "" and takes
        // the blank branch below.
        val url = wrap.oneTimeMediaUrl?.trim().orEmpty()
        if (url.isBlank()) {
            viewOnceBusyUuid.value = null
            viewOnceErrorUuid.value = messageId
            viewOnceErrorText.value = ViewOnceHonesty.emptyHint()
            return
        }
        // Media type falls back from the server's inner type to the message type, then to image;
        // for example, innerType null and type "Video" give "video" after lowercasing.
        val inner = wrap.innerType ?: message.type ?: "image"
        // encrypted is true only when encryptedMedia is exactly true, so a null flag counts as
        // unencrypted.
        val material = ViewOnceMediaOpen.OpenMaterial(
            messageUuid = messageId,
            oneTimeUrl = url,
            mediaType = inner.lowercase(),
            encrypted = wrap.encryptedMedia == true,
        )
        // Preparation runs on the IO dispatcher, off the caller's thread.
        val prep = withContext(Dispatchers.IO) {
            ViewOnceMediaOpen.prepareForViewer(material, chatContext.cacheDir)
        }
        when (prep) {
            is ViewOnceMediaOpen.PrepareResult.Err -> {
                // A prepare error leaves the busy flag set until the shared reset after the when
                // block.
                viewOnceErrorUuid.value = messageId
                viewOnceErrorText.value = prep.message
            }
            is ViewOnceMediaOpen.PrepareResult.Ready -> {
                viewOnceSession.value = ViewOnceSession(
                    prep.localUri,
                    prep.mediaType,
                    messageId,
                    prep.expiresHint,
                    prep.deleteLocalFile,
                )
                // Mark the opened message as expired in the local list.
                messages.value = messages.value.map { m ->
                    if (m.uuid == messageId) {
                        // Clearing the body and setting viewOnceOpened means the local list no
                        // longer holds the media payload for this message.
                        m.copy(body = null, viewOnceOpened = true)
                    } else {
                        m
                    }
                }
            }
        }
        viewOnceBusyUuid.value = null
    }
}

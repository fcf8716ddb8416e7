package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.DeviceContact
import com.qualeno.messenger.data.LocationHelper
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Helpers of the chat composer bar that send a live location, a picked contact, and a
// sticker or emoji in the background, reporting success or failure back on the main thread.

private fun sendLiveLocationShare(
    context: Context,
    repository: ChatRepository,
    conversationUuid: String,
    replyTo: MessageDto?,
    scope: CoroutineScope,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    showLiveDurationPicker: MutableState<Boolean>,
    showAttachMenu: MutableState<Boolean>,
    durationMinutes: Int,
) {
    // Both panels close before the send starts, so they stay closed even if the send fails.
    showLiveDurationPicker.value = false
    showAttachMenu.value = false
    scope.launch(Dispatchers.IO) {
        // A fresh fix is awaited first and the last known position is only a fallback. With
        // neither, no request is sent and only the error callback runs.
        val coords =
            LocationHelper.awaitLatLng(context) ?: LocationHelper.lastKnownLatLng(context)
        if (coords == null) {
            withContext(Dispatchers.Main) { onError("موقعیت در دسترس نیست") }
            return@launch
        }
        runCatching {
            repository.sendLiveLocation(
                conversationUuid,
                coords.first,
                coords.second,
                durationMinutes,
                replyTo?.uuid?.takeIf { it.isNotBlank() },
            )
        }
            .onSuccess { m ->
                val nm = m.uuid?.takeIf { it.isNotBlank() }
                // The callbacks always run on the main thread, on success and failure alike.
                withContext(Dispatchers.Main) {
                    if (nm != null) {
                        // Only a message with a non-blank uuid is registered as the active live
                        // share. onSent still runs when the server returned no uuid.
                        ActiveLiveLocationRegistry.set(scope, context, repository, nm, durationMinutes, onError)
                    }
                    onSent()
                }
            }
            .onFailure { e ->
                withContext(Dispatchers.Main) { onError(e.message ?: "خطای ارسال موقعیت") }
            }
    }
}

private fun sendPickedContact(
    scope: CoroutineScope,
    repository: ChatRepository,
    conversationUuid: String,
    replyTo: MessageDto?,
    showContactPicker: MutableState<Boolean>,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    c: DeviceContact,
) {
    showContactPicker.value = false
    // A blank reply uuid is sent as no reply at all. It is read here, before the background send
    // starts.
    val ru = replyTo?.uuid?.takeIf { it.isNotBlank() }
    scope.launch(Dispatchers.IO) {
        runCatching {
            repository.sendContact(conversationUuid, c.name, c.phone, c.email, ru)
        }
            .onSuccess {
                withContext(Dispatchers.Main) { onSent() }
            }
            .onFailure { e ->
                withContext(Dispatchers.Main) { onError(e.message ?: "خطای ارسال مخاطب") }
            }
    }
}

private fun sendStickerEmojiNow(
    scope: CoroutineScope,
    repository: ChatRepository,
    conversationUuid: String,
    replyTo: MessageDto?,
    showStickerPanel: MutableState<Boolean>,
    showAttachMenu: MutableState<Boolean>,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    emoji: String,
) {
    showStickerPanel.value = false
    showAttachMenu.value = false
    val ru = replyTo?.uuid?.takeIf { it.isNotBlank() }
    scope.launch(Dispatchers.IO) {
        runCatching {
            repository.sendStickerEmoji(conversationUuid, emoji, ru)
        }
            .onSuccess {
                withContext(Dispatchers.Main) { onSent() }
            }
            .onFailure { e ->
                withContext(Dispatchers.Main) { onError(e.message ?: "خطای ارسال") }
            }
    }
}

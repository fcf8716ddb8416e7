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

// Helpers for StoryViewerOverlay: footer flashes, story navigation, the viewers list,
// clearing the reply/react recovery hints, and the reply and react sends.

private fun showFlash(footerFlashError: MutableState<Boolean>, footerFlash: MutableState<String?>, message: String, isError: Boolean = false) {
    footerFlashError.value = isError
    footerFlash.value = message
}

private fun prev(index: MutableIntState, progress: MutableFloatState) {
    // On the first story this restarts its progress instead of moving back.
    if (index.intValue > 0) index.intValue -= 1 else progress.floatValue = 0f
}

private fun next(statuses: List<StatusDto>, onClose: () -> Unit, index: MutableIntState) {
    // On the last story this closes the overlay; an empty list has lastIndex -1, so it closes too.
    if (index.intValue < statuses.lastIndex) index.intValue += 1 else onClose()
}

private fun openViewers(
    current: StatusDto?,
    loadStatusViewers: (suspend (String) -> List<StatusViewerDto>)?,
    paused: MutableState<Boolean>,
    viewersOpen: MutableState<Boolean>,
) {
    // Viewers open only when the status has a uuid and a loader exists; otherwise nothing changes,
    // including pause.
    if (current?.uuid == null || loadStatusViewers == null) return
    paused.value = true
    viewersOpen.value = true
}

private fun dismissReplyHonesty(
    replySendFailed: MutableState<Boolean>,
    replySoftWarn: MutableState<String?>,
    footerFlash: MutableState<String?>,
    footerFlashError: MutableState<Boolean>,
) {
    replySendFailed.value = false
    replySoftWarn.value = null
    // The footer flash is shared with reactions, so this also clears a react flash.
    footerFlash.value = null
    footerFlashError.value = false
}

private fun dismissReactHonesty(
    reactSendFailed: MutableState<Boolean>,
    reactSoftWarn: MutableState<String?>,
    lastFailedReactEmoji: MutableState<String?>,
    footerFlash: MutableState<String?>,
    footerFlashError: MutableState<Boolean>,
) {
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
    replyDraft: MutableState<String?>,
    footerFlashError: MutableState<Boolean>,
    footerFlash: MutableState<String?>,
    status: StatusDto,
    text: String,
) {
    // The trimmed text is what gets sent, not the raw input.
    val trimmed = text.trim()
    // Reply and react are mutually exclusive; a send is refused while either is busy, and only
    // blank input gives feedback.
    if (trimmed.isBlank() || onReply == null || replyBusy.value || reactBusy.value) {
        // Blank input: show an in-card nudge; the field stays as-is.
        if (trimmed.isBlank()) {
            replySoftWarn.value = "Nothing to send yet · type a private reply"
            replySendFailed.value = false
        }
        return
    }
    replyBusy.value = true
    replySendFailed.value = false
    replySoftWarn.value = null
    // Story playback stays paused while the reply is in flight.
    paused.value = true
    scope.launch {
        // Short delay before handing the reply off.
        delay(80)
        onReply(status, trimmed, replyResultCallback(
            replyBusy, replyDraft, replySendFailed, replySoftWarn,
            paused, footerFlashError, footerFlash,
        ))
    }
}

private fun fireReact(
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
    replyDraft: MutableState<String?>,
    status: StatusDto,
    emoji: String,
) {
    val trimmed = emoji.trim()
    // Unlike fireReply, a blank or refused reaction returns with no feedback.
    if (trimmed.isBlank() || onReact == null || reactBusy.value || replyBusy.value) return
    reactBusy.value = true
    reactSendFailed.value = false
    reactSoftWarn.value = null
    // The emoji is recorded before the send starts; only dismissReactHonesty clears it here.
    lastFailedReactEmoji.value = trimmed
    paused.value = true
    scope.launch {
        delay(80)
        onReact(status, trimmed, reactResultCallback(
            this, trimmed, reactBusy, reactSendFailed, reactSoftWarn,
            lastFailedReactEmoji, reactionPickerOpen, context, recentReactions,
            footerFlashError, footerFlash, replyDraft, paused,
        ))
    }
}

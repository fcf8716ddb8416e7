/*
 * Retry callback for a failed reaction: it reads the emoji stored in lastFailedReactEmoji and
 * sends it again through fireReact with the same status, send callback and shared viewer state
 * that a fresh pick from the picker uses.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusDto
import kotlinx.coroutines.CoroutineScope

/** Resends the reaction that last failed to send. */
internal class StoryViewerReactAction(
    private val current: StatusDto,
    private val lastFailedReactEmoji: MutableState<String?>,
    private val onReact: (StatusDto, String, (Boolean, String?) -> Unit) -> Unit,
    private val scope: CoroutineScope,
    private val reactBusy: MutableState<Boolean>,
    private val replyBusy: MutableState<Boolean>,
    private val reactSendFailed: MutableState<Boolean>,
    private val reactSoftWarn: MutableState<String?>,
    private val paused: MutableState<Boolean>,
    private val reactionPickerOpen: MutableState<Boolean>,
    private val context: Context,
    private val recentReactions: MutableState<List<String>>,
    private val footerFlashError: MutableState<Boolean>,
    private val footerFlash: MutableState<String?>,
    private val replyDraft: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The !! throws when no failed emoji is stored, so this callback must only be invoked
        // while lastFailedReactEmoji holds a value.
        val retryEmoji =
            lastFailedReactEmoji.value!!
        // The retry emoji goes in the final slot, where StoryViewerReactionPicked passes a newly
        // picked emoji.
        fireReact(
            onReact,
            scope,
            reactBusy,
            replyBusy,
            reactSendFailed,
            reactSoftWarn,
            lastFailedReactEmoji,
            paused,
            reactionPickerOpen,
            context,
            recentReactions,
            footerFlashError,
            footerFlash,
            replyDraft,
            current,
            retryEmoji,
        )
    }
}

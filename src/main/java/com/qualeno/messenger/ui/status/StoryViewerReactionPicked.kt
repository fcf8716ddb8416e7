/*
 * Handles an emoji chosen in the reaction picker by sending it through fireReact with the current
 * status and the shared viewer state. A pick is ignored while a reaction or a reply send is in
 * progress.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusDto
import kotlinx.coroutines.CoroutineScope

internal class StoryViewerReactionPicked(
    private val current: StatusDto,
    private val reactBusy: MutableState<Boolean>,
    private val replyBusy: MutableState<Boolean>,
    private val onReact: (StatusDto, String, (Boolean, String?) -> Unit) -> Unit,
    private val scope: CoroutineScope,
    private val reactSendFailed: MutableState<Boolean>,
    private val reactSoftWarn: MutableState<String?>,
    private val lastFailedReactEmoji: MutableState<String?>,
    private val paused: MutableState<Boolean>,
    private val reactionPickerOpen: MutableState<Boolean>,
    private val context: Context,
    private val recentReactions: MutableState<List<String>>,
    private val footerFlashError: MutableState<Boolean>,
    private val footerFlash: MutableState<String?>,
    private val replyDraft: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        // The pick is dropped, not queued: nothing remembers the emoji, so the user must pick
        // again once both busy flags are false.
        if (reactBusy.value || replyBusy.value) return
        // The chosen emoji goes in as the final argument, the same slot StoryViewerReactAction
        // uses for its retry emoji.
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
            emoji,
        )
    }
}

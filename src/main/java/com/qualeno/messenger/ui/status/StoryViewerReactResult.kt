/*
 * Completion callback for sending a status reaction. Success clears every failure marker, closes
 * the picker, reloads the recent emojis from SettingsPrefs and flashes a confirmation; failure
 * pauses the story, sets the failure flag and soft warning, and flashes an error.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.CoroutineScope

internal class StoryViewerReactResult(
    private val scope: CoroutineScope,
    private val emoji: String,
    private val reactBusy: MutableState<Boolean>,
    private val reactSendFailed: MutableState<Boolean>,
    private val reactSoftWarn: MutableState<String?>,
    private val lastFailedReactEmoji: MutableState<String?>,
    private val reactionPickerOpen: MutableState<Boolean>,
    private val context: Context,
    private val recentReactions: MutableState<List<String>>,
    private val footerFlashError: MutableState<Boolean>,
    private val footerFlash: MutableState<String?>,
    private val replyDraft: MutableState<String>,
    private val paused: MutableState<Boolean>,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?) {
        reactBusy.value = false
        if (success) {
            reactSendFailed.value = false
            reactSoftWarn.value = null
            lastFailedReactEmoji.value = null
            reactionPickerOpen.value = false
            // runCatching means a failure reading the preferences leaves the previous recent list
            // in place instead of throwing out of the callback.
            runCatching { recentReactions.value = SettingsPrefs(context).recentReactionEmojis }
            showFlash(footerFlashError, footerFlash, "Reacted $emoji")
            // Playback resumes only when the reply draft is blank, so a half-typed reply keeps the
            // story paused.
            if (replyDraft.value.isBlank()) paused.value = false
        } else {
            paused.value = true
            reactSendFailed.value = true
            reactSoftWarn.value = "Couldn't react · reaction not sent"
            showFlash(
                footerFlashError,
                footerFlash,
                error ?: "Couldn't react — try again",
                isError = true,
            )
        }
    }
}

package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.qualeno.messenger.data.SocialRepository

/** Pushes the default bubble theme to other devices. */
internal class DefaultBubbleSyncAction(
    private val repo: SocialRepository,
    private val defaultBubble: MutableState<String>,
    private val bubbleThemeError: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // Failures other than cancellation are never rethrown. bubbleThemeError is shared with
        // BubbleThemeSyncAction, so both report into the same field.
        runCatching {
            repo.updatePrefs(defaultBubbleColorId = defaultBubble.value)
        }.onFailure {
            if (it is CancellationException) throw it
            bubbleThemeError.value = "Applied locally; sync to other devices failed."
        }
    }
}

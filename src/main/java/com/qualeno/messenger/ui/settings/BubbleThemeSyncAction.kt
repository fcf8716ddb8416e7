package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.qualeno.messenger.data.SocialRepository

/** Pushes the selected bubble theme to other devices. */
internal class BubbleThemeSyncAction(
    private val repo: SocialRepository,
    private val id: String?,
    private val bubbleThemeError: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // Failures other than cancellation are never rethrown. The caller sees only the
        // message written to bubbleThemeError, not an exception.
        runCatching {
            repo.updatePrefs(defaultBubbleColorId = id)
        }.onFailure {
            if (it is CancellationException) throw it
            bubbleThemeError.value = "Theme saved here; sync to other devices failed."
        }
    }
}

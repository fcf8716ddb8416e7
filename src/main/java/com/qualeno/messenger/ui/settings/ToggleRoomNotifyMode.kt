/*
 * Flips the room notify mode between "all" and "mentions_only", updating state and prefs at once
 * and syncing to the server in the background.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleRoomNotifyMode(
    private val prefs: SettingsPrefs,
    private val social: SocialRepository?,
    private val roomNotifyMode: MutableState<String>,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // Any value other than "all" becomes "all".
        val next = if (roomNotifyMode.value == "all") "mentions_only" else "all"
        roomNotifyMode.value = next
        prefs.roomNotifyMode = next
        // Errors from updatePrefs are caught and ignored, and the sync is skipped when social is
        // null.
        social?.let { repo -> scope.launch { runCatching { repo.updatePrefs(roomNotifyMode = next) } } }
    }
}

package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class StatusAudienceToggle(
    private val prefs: SettingsPrefs,
    private val scope: CoroutineScope,
    private val status: MutableState<String>,
    private val auth: AuthRepository,
    private val profileVisibility: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Cycles nobody → everyone → contacts → nobody; "contacts" and any unrecognised stored
        // value both land on "nobody".
        val next = when (prefs.statusAudience) {
            "nobody" -> "everyone"
            "everyone" -> "contacts"
            else -> "nobody"
        }
        // Local pref and UI state change before the launched server call runs.
        prefs.statusAudience = next
        status.value = next
        scope.launch { auth.updateStatusAudience(next, profileVisibility) }
        Unit
    }
}

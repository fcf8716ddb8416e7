/*
 * Switch callback that stores the same value in the reactions screen state and in the
 * reactionNotifications preference.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ReactionsToggle(
    private val prefs: SettingsPrefs,
    private val reactions: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        reactions.value = v
        prefs.reactionNotifications = v
    }
}

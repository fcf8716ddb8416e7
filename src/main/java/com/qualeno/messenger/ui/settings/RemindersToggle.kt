/*
 * Switch callback for reminders that updates the screen state and the preferences, and also calls
 * UnreadReminder.cancel when reminders are disabled.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.push.UnreadReminder

internal class RemindersToggle(
    private val prefs: SettingsPrefs,
    private val context: Context,
    private val reminders: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        reminders.value = enabled
        prefs.setReminders(enabled)
        // Only turning reminders off cancels; turning them on stores the flag and schedules
        // nothing here.
        if (!enabled) {
            UnreadReminder.cancel(context)
        }
    }
}

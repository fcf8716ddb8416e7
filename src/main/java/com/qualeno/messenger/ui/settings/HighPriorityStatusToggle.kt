/*
 * Switch callback that writes the same new value to both the hpStatus screen state and the stored
 * highPriorityStatus preference.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class HighPriorityStatusToggle(
    private val prefs: SettingsPrefs,
    private val hpStatus: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        hpStatus.value = v
        prefs.highPriorityStatus = v
    }
}

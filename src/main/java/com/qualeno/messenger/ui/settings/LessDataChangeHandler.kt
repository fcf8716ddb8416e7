/*
 * Switch handler that writes the new less-data choice to the screen's state and then to the stored
 * preference, so both hold the same value.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class LessDataChangeHandler(
    private val prefs: SettingsPrefs,
    private val lessData: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        lessData.value = enabled
        prefs.lessDataForCalls = enabled
    }
}

/*
 * Switch callback for high priority messages: it updates the screen state and the stored
 * preference, then reruns applyChannels with the shared channel state.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class HighPriorityToggle(
    private val prefs: SettingsPrefs,
    private val highPriority: MutableState<Boolean>,
    private val channelsBusy: MutableState<Boolean>,
    private val channelsSoftWarning: MutableState<String?>,
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        highPriority.value = v
        prefs.highPriorityMessages = v
        // This comes after the assignment above, so prefs already holds the new value when
        // applyChannels runs.
        applyChannels(channelsBusy, channelsSoftWarning, context, prefs)
    }
}

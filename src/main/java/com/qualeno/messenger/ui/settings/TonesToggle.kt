/*
 * Switch callback for conversation tones: it updates the screen state and the conversationTones
 * preference, then reruns applyChannels, as HighPriorityToggle does.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class TonesToggle(
    private val prefs: SettingsPrefs,
    private val tones: MutableState<Boolean>,
    private val channelsBusy: MutableState<Boolean>,
    private val channelsSoftWarning: MutableState<String?>,
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        tones.value = v
        prefs.conversationTones = v
        // This is called after the preference assignment, so prefs already holds the new
        // conversationTones value when applyChannels runs.
        applyChannels(channelsBusy, channelsSoftWarning, context, prefs)
    }
}

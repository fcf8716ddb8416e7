/*
 * Callback bound to one ringtone option, opt, fixed at construction; invoking it sets the Compose
 * state and prefs.callRingtone, refreshes the call channel, plays a preview, then closes the
 * picker.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallRingPlayer
import com.qualeno.messenger.data.SettingsPrefs

internal class RingtoneSelection(
    private val opt: String,
    private val prefs: SettingsPrefs,
    private val ringPlayer: CallRingPlayer,
    private val ringtoneState: MutableState<String>,
    private val context: Context,
    private val ringPickerState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setRingtone(ringtoneState, opt)
        prefs.callRingtone = opt
        // Runs after prefs.callRingtone is assigned.
        refreshCallChannel(context)
        ringPlayer.previewRingtone(opt)
        setRingPicker(ringPickerState, false)
    }
}

private fun setRingtone(s: MutableState<String>, v: String) { s.value = v }

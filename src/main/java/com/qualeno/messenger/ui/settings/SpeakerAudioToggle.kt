/*
 * Boolean callback for using the speaker on audio calls: it sets the Compose state to the value,
 * then assigns it to prefs.preferSpeakerOnAudio.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class SpeakerAudioToggle(
    private val prefs: SettingsPrefs,
    private val speakerAudioState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setSpeakerAudio(speakerAudioState, v)
        prefs.preferSpeakerOnAudio = v
    }
}

private fun setSpeakerAudio(s: MutableState<Boolean>, v: Boolean) { s.value = v }

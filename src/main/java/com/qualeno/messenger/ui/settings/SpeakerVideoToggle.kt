/*
 * Boolean callback for the video-call speaker preference: the value is stored in the Compose state
 * and then in prefs.preferSpeakerOnVideo, in that order.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

/** Updates call toggle state and persists preference. */
internal class SpeakerVideoToggle(
    private val prefs: SettingsPrefs,
    private val speakerVideoState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setSpeakerVideo(speakerVideoState, v)
        prefs.preferSpeakerOnVideo = v
    }
}

private fun setSpeakerVideo(s: MutableState<Boolean>, v: Boolean) { s.value = v }

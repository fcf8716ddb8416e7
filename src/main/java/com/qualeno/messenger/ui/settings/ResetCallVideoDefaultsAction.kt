/*
 * Callback for the confirmed reset: it restores the call and video defaults in the stored
 * preferences, refreshes the call notification channel, copies the stored values back into the
 * screen's state holders, and closes the confirmation, in that order.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.KnownCallersStore
import com.qualeno.messenger.data.SettingsPrefs

/**
 * Holds one state per setting the reset can change, plus the known-caller count and the
 * confirmation flag.
 */
internal class ResetCallVideoDefaultsAction(
    private val prefs: SettingsPrefs,
    private val context: Context,
    private val knownStore: KnownCallersStore,
    private val lessData: MutableState<Boolean>,
    private val startCamera: MutableState<Boolean>,
    private val frontCam: MutableState<Boolean>,
    private val speakerVideo: MutableState<Boolean>,
    private val speakerAudio: MutableState<Boolean>,
    private val preferBt: MutableState<Boolean>,
    private val noise: MutableState<Boolean>,
    private val echo: MutableState<Boolean>,
    private val ringtone: MutableState<String>,
    private val callVibrate: MutableState<String>,
    private val silenceUnknown: MutableState<Boolean>,
    private val fullScreen: MutableState<Boolean>,
    private val endPower: MutableState<Boolean>,
    private val noProximity: MutableState<Boolean>,
    private val confirmCall: MutableState<Boolean>,
    private val hideDuration: MutableState<Boolean>,
    private val knownCount: MutableIntState,
    private val confirmReset: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        prefs.resetCallVideoDefaults()
        // Follows the preference reset, so the channel is refreshed after the defaults are
        // restored.
        refreshCallChannel(context)
        // Reads everything back from the preferences and store rather than setting literal values,
        // so each state shows exactly what resetCallVideoDefaults stored.
        refreshFromPrefs(
            prefs, knownStore, lessData, startCamera, frontCam, speakerVideo, speakerAudio,
            preferBt, noise, echo, ringtone, callVibrate, silenceUnknown, fullScreen,
            endPower, noProximity, confirmCall, hideDuration, knownCount,
        )
        // Closed last, after every state has been refreshed.
        confirmReset.value = false
    }
}

/*
 * Switch handler that writes the new start-camera choice to the screen's state and then to the
 * stored preference, so both hold the same value.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class StartCameraChangeHandler(
    private val prefs: SettingsPrefs,
    private val startCamera: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        startCamera.value = enabled
        prefs.videoStartCameraOn = enabled
    }
}

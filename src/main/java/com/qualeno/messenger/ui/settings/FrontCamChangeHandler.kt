/*
 * Switch handler that writes the new front-camera choice to the screen's state and then to the
 * stored preference, so both hold the same value.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class FrontCamChangeHandler(
    private val prefs: SettingsPrefs,
    private val frontCam: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        frontCam.value = enabled
        prefs.preferFrontCamera = enabled
    }
}

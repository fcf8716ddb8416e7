/*
 * Hides the camera rationale and then opens the app's permission settings through AppPermissions.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.util.AppPermissions

private class OpenPermissionSettingsAction(
    private val context: Context,
    private val showCameraRationale: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // The flag is reset before leaving the screen, so it stays false when the user comes back
        // from settings.
        this.showCameraRationale.setShowCameraRationale(false)
        AppPermissions.openAppPermissionSettings(this.context)
    }

}

private fun MutableState<Boolean>.setShowCameraRationale(value: Boolean) { this.value = value }

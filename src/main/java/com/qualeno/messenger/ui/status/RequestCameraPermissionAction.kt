/*
 * Hides the camera rationale and then asks the system for the CAMERA permission through the
 * supplied launcher. Whether the permission was granted arrives as a Boolean in that launcher's
 * callback.
 */
package com.qualeno.messenger.ui.status

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

private class RequestCameraPermissionAction(
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val showCameraRationale: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        this.showCameraRationale.setShowCameraRationale(false)
        this.cameraPermission.launch(Manifest.permission.CAMERA)
    }

}

private fun MutableState<Boolean>.setShowCameraRationale(value: Boolean) { this.value = value }

/*
 * Builds a handler that hides the camera rationale, then launches the CAMERA runtime permission
 * request.
 */
package com.qualeno.messenger.ui.status

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * The launcher's Boolean result goes to its registered callback, not to this handler.
 */
private fun RequestCameraPermission(
    cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    showCameraRationale: MutableState<Boolean>,
): () -> Unit = {
    showCameraRationale.value = false
    cameraPermission.launch(Manifest.permission.CAMERA)
}

/*
 * Wraps a photo-camera launch as a () -> Unit callback. The constructor captures the context, the
 * two activity-result launchers and the Compose state holders, and invoke passes all of them on to
 * launchCamera.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

internal class LaunchCameraAction(
    private val showCameraChooser: MutableState<Boolean>,
    private val context: Context,
    private val showCameraRationale: MutableState<Boolean>,
    private val takePicturePreview: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val showAttach: MutableState<Boolean>,
    private val takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraCaptureFile: MutableState<File?>,
    private val cameraCaptureUri: MutableState<Uri?>,
    private val softTip: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The camera chooser is closed before launchCamera is called, so its flag is already false
        // whatever that call then does.
        showCameraChooser.value = false
        launchCamera(
            context, showCameraRationale, takePicturePreview, showAttach,
            takePicture, cameraCaptureFile, cameraCaptureUri, softTip,
        )
    }
}

/*
 * Starts a photo capture. Feedback is first cleared through dismissHonesty, then launchCamera gets
 * the context, the picture launcher and the caller's shared states. Those states are the
 * rationale, chooser and error flags and the capture file and Uri holders. launchCamera writes to
 * these states, so its changes reach the rest of the screen.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

private class LaunchCameraAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val context: Context,
    private val showCameraRationale: MutableState<Boolean>,
    private val takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraCaptureFile: MutableState<File?>,
    private val cameraCaptureUri: MutableState<Uri?>,
    private val showChooser: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Clearing comes first, so an error that launchCamera writes while launching is not wiped
        // straight afterwards.
        dismissHonesty(this.error, this.softWarn, this.lastFailKind)
        launchCamera(
            this.context,
            this.showCameraRationale,
            this.takePicture,
            this.cameraCaptureFile,
            this.cameraCaptureUri,
            this.error,
            this.showChooser,
        )
    }

}

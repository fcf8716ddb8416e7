/*
 * Forms a no-argument click handler for the camera action. Each call passes the held context, the
 * permission and picture launchers, the capture file and URI states and the error state,
 * unchanged, to launchCamera.
 */
package com.qualeno.messenger.ui.tools

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

internal class LockFolderCameraClick(
    private val context: Context,
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraCaptureFile: MutableState<File?>,
    private val cameraCaptureUri: MutableState<Uri?>,
    private val error: MutableState<String>,
) : Function0<Unit> {
    override operator fun invoke() {
        launchCamera(context, cameraPermission, takePicture, cameraCaptureFile, cameraCaptureUri, error)
    }
}

/*
 * Builds the click handler for recording a video. It calls dismissHonesty on error and softWarn,
 * then hands the context, the capture launcher and every camera-related state to ensureCamera.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * dismissHonesty runs before ensureCamera, so anything ensureCamera writes to error on this click
 * is not reset afterwards by this same handler.
 */
private fun CaptureVideoClick(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    context: Context,
    showCameraRationale: MutableState<Boolean>,
    captureVideo: ManagedActivityResultLauncher<Uri, Boolean>,
    captureFile: MutableState<File?>,
    captureUri: MutableState<Uri?>,
    showChooser: MutableState<Boolean>,
): () -> Unit = {
    dismissHonesty(error, softWarn)
    ensureCamera(
        context = context,
        showCameraRationale = showCameraRationale,
        captureVideo = captureVideo,
        captureFile = captureFile,
        captureUri = captureUri,
        error = error,
        showChooser = showChooser,
    )
}

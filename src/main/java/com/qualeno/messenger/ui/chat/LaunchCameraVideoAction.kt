/*
 * Wraps a video-capture launch as a () -> Unit callback. It holds the context, a permission
 * launcher, a capture launcher and the file, URI, attach and tip states, and invoke forwards them
 * to launchCameraVideo.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

internal class LaunchCameraVideoAction(
    private val showCameraChooser: MutableState<Boolean>,
    private val context: Context,
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val captureVideo: ManagedActivityResultLauncher<Uri, Boolean>,
    private val videoCaptureFile: MutableState<File?>,
    private val videoCaptureUri: MutableState<Uri?>,
    private val showAttach: MutableState<Boolean>,
    private val softTip: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Closes the camera chooser first, before launchCameraVideo is called.
        showCameraChooser.value = false
        launchCameraVideo(
            context, cameraPermission, captureVideo, videoCaptureFile,
            videoCaptureUri, showAttach, softTip,
        )
    }
}

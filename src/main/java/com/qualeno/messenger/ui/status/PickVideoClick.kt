/*
 * Builds the pick-video click handler. It calls dismissHonesty on error and softWarn, then
 * launches the system media picker limited to videos.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

/**
 * The picked Uri, or null if the user cancels, goes to the launcher's registered result callback,
 * not to this handler.
 */
private fun PickVideoClick(
    pickVideo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
): () -> Unit = {
    dismissHonesty(error, softWarn)
    pickVideo.launch(
        PickVisualMediaRequest(
            mediaType = ActivityResultContracts.PickVisualMedia.VideoOnly,
        ),
    )
}

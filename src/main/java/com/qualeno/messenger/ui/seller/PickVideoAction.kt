/*
 * Opens the system media picker limited to videos; the chosen Uri, or null if the user cancels,
 * arrives in the callback registered with the launcher.
 */
package com.qualeno.messenger.ui.seller

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import android.net.Uri

private class PickVideoAction(private val videoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) :
    Function0<Unit> {
    override fun invoke() {
        videoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
    }
}

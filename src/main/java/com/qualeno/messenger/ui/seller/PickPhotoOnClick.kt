/*
 * Click handler that opens the system visual media picker limited to images through the given
 * launcher; the chosen Uri, or null when nothing is picked, arrives at that launcher's result
 * callback.
 */
package com.qualeno.messenger.ui.seller

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class PickPhotoOnClick(
    private val photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : () -> Unit {
    override fun invoke() {
        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

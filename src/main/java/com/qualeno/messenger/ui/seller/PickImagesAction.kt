/*
 * Opens the system photo picker restricted to images when invoked. The chosen Uris are delivered
 * to the launcher's own result callback, set where the launcher was registered, not here.
 */
package com.qualeno.messenger.ui.seller

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import android.net.Uri

internal class PickImagesAction(
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
) : Function0<Unit> {
    override fun invoke() {
        picker.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
        )
    }
}

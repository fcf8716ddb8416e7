/*
 * Callable action that opens the system photo picker limited to images. The picked Uri, or null on
 * cancel, goes to the launcher's registered callback.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class PickCoverAction(
    private val pickCover: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : () -> Unit {
    override fun invoke() =
        pickCover.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}

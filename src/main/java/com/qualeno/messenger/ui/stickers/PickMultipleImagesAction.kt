/*
 * Opens the system photo picker for several images, limited to images, after setting mode to 1.
 * The single-image actions set mode to 0, so mode records which picker was launched last.
 */
package com.qualeno.messenger.ui.stickers

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

private class PickMultipleImagesAction(private val pickMulti: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>, private val mode: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        mode.value = 1
        pickMulti.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

/*
 * Does exactly what PickMultipleImagesAction does: it sets mode to 1 before launching the
 * multi-image picker for images only, so either action leaves mode in the same state.
 */
package com.qualeno.messenger.ui.stickers

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

private class SecondPickMultipleImagesAction(private val pickMulti: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>, private val mode: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        mode.value = 1
        pickMulti.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

/*
 * Sets mode to 0, then launches the single-image photo picker, limited to images. Its launcher
 * yields one Uri or null, where the multiple picker yields a list.
 */
package com.qualeno.messenger.ui.stickers

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

private class PickSingleImageAction(private val pickSingle: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, private val mode: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        mode.value = 0
        pickSingle.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

/*
 * Matches PickSingleImageAction step for step: mode becomes 0, then the single-image picker opens,
 * restricted to images, and reports a nullable Uri to its launcher's callback.
 */
package com.qualeno.messenger.ui.stickers

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

private class SecondPickSingleImageAction(private val pickSingle: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, private val mode: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        mode.value = 0
        pickSingle.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

/*
 * Clears feedback and then opens the system photo picker. The picked Uri, or null if the user
 * cancels, is delivered to the pickImage launcher's result callback, not to this class.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

private class PickImageAction(
    private val pickImage: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        dismissHonesty(this.error, this.softWarn, this.lastFailKind)
        // ImageOnly limits the picker to still images, so videos cannot be selected.
        this.pickImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

}

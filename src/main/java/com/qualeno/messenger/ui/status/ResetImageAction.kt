/*
 * Returns the screen to image selection. Feedback is cleared, the chooser is shown again, and both
 * the selected Uri and its File are set to null.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File

private class ResetImageAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val showChooser: MutableState<Boolean>,
    private val imageUri: MutableState<Uri?>,
    private val imageFile: MutableState<File?>,
) : () -> Unit {

    override fun invoke() {
        dismissHonesty(this.error, this.softWarn, this.lastFailKind)
        this.showChooser.setShowChooser(true)
        // The Uri and the File are cleared together, so no part of the previous image is left for
        // a later post.
        this.imageUri.setImageUri(null)
        this.imageFile.setImageFile(null)
    }

}

private fun MutableState<Boolean>.setShowChooser(value: Boolean) { this.value = value }

private fun MutableState<Uri?>.setImageUri(value: Uri?) { this.value = value }

private fun MutableState<File?>.setImageFile(value: File?) { this.value = value }

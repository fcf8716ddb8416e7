/*
 * Writes the given flag into the shared image-uploading state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class UploadingImageSetter(private val uploadingImage: MutableState<Boolean>) : (Boolean) -> Unit by { v ->
    uploadingImage.value = v
}

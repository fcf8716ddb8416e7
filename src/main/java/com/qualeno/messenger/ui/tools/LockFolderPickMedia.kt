/*
 * On each click, opens the media picker with image, video and any-type MIME filters.
 */
package com.qualeno.messenger.ui.tools

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class LockFolderPickMedia(private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>) : Function0<Unit> {
    override operator fun invoke() {
        picker.launch(arrayOf("image/*", "video/*", "*/*"))
    }
}

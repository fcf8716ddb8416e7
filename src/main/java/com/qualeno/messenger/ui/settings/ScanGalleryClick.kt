package com.qualeno.messenger.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/** Opens the image picker to scan a QR code from the gallery. */
private class ScanGalleryClick(private val scanGallery: ManagedActivityResultLauncher<String, Uri?>) :
    () -> Unit {
    override fun invoke() {
        // MIME filter: the picker offers image files of any image subtype.
        scanGallery.launch("image/*")
    }
}

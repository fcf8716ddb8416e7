package com.qualeno.messenger.ui.features

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

private class ScanGalleryAction(private val scanGallery: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit {
    override fun invoke() {
        // The MIME filter restricts the picker to images of any format.
        scanGallery.launch("image/*")
    }
}

package com.qualeno.messenger.ui.settings

import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher

/** Starts the camera capture used for QR scanning. */
private class ScanCameraClick(private val scanCamera: ManagedActivityResultLauncher<Void?, Bitmap?>) :
    () -> Unit {
    override fun invoke() {
        // The launcher's input type is Void?, so null is the only value to pass.
        scanCamera.launch(null)
    }
}

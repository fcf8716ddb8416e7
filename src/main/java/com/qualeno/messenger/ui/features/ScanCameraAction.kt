/*
 * Starts the camera launcher, whose input type is Void?, so it is launched with null.
 */
package com.qualeno.messenger.ui.features

import android.graphics.Bitmap

import androidx.activity.compose.ManagedActivityResultLauncher

private class ScanCameraAction(private val scanCamera: ManagedActivityResultLauncher<Void?, Bitmap?>) : () -> Unit {
    override fun invoke() {
        scanCamera.launch(null)
    }
}

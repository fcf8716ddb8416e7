/*
 * When invoked, launches a permission request for reading media, choosing the permissions from the
 * device's API level.
 */
package com.qualeno.messenger.ui.chat

import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher

internal class RequestMediaPermissions(
    val permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
) : () -> Unit {
    override fun invoke() {
        // From API 33, image and video reads use separate permissions; older releases use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            permLauncher.launch(arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"))
        } else {
            permLauncher.launch(arrayOf("android.permission.READ_EXTERNAL_STORAGE"))
        }
    }
}

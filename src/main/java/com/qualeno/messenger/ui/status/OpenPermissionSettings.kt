/*
 * Builds a handler that hides the camera rationale, then opens the app's permission settings
 * through AppPermissions with the given context.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.util.AppPermissions

private fun OpenPermissionSettings(
    context: Context,
    showCameraRationale: MutableState<Boolean>,
): () -> Unit = {
    showCameraRationale.value = false
    AppPermissions.openAppPermissionSettings(context)
}

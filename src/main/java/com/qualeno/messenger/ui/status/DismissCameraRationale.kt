/*
 * Builds a handler that hides the camera rationale by setting showCameraRationale to false.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private fun DismissCameraRationale(
    showCameraRationale: MutableState<Boolean>,
): () -> Unit = {
    showCameraRationale.value = false
}

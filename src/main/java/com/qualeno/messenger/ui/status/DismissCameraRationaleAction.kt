/*
 * Hides the camera rationale by setting the shared flag to false. The private setter at the end
 * only assigns the state's value.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DismissCameraRationaleAction(
    private val showCameraRationale: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        this.showCameraRationale.setShowCameraRationale(false)
    }

}

private fun MutableState<Boolean>.setShowCameraRationale(value: Boolean) { this.value = value }

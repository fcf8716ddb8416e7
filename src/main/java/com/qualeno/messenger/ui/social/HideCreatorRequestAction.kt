/*
 * Dismiss callback that only clears the shared visibility flag, so repeated calls leave it false.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

// Hides the creator request.
internal class HideCreatorRequestAction(
    private val showCreatorRequest: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreatorRequest.value = false
    }
}

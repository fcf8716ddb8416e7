/*
 * Hides the age dialog by setting the shared show flag to false.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal class HideAgeDialogAction(
    private val showAgeState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showAgeState.value = false
    }
}

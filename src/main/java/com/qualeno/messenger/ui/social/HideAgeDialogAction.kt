package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class HideAgeDialogAction(
    private val showAgeState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showAgeState.value = false
    }
}

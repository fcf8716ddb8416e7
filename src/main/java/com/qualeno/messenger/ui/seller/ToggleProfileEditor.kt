package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class ToggleProfileEditor(
    private val showProfileEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reads the flag at call time, so repeated calls alternate it.
        setShowProfileEditor(showProfileEditor, !getShowProfileEditor(showProfileEditor))
    }
}

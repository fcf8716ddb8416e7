package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

/**
 * Click handler that opens the create dialog; repeated clicks leave the flag true.
 */
internal class OpenCreateDialogAction(
    private val createOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createOpen.value = true
    }
}

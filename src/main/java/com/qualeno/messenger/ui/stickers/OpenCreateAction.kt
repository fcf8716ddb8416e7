package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/**
 * Sets createOpen to true unconditionally. Calling it while the form is already open changes
 * nothing.
 */
private class OpenCreateAction(
    private val createOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createOpen.setCreateOpen(true)
    }
}

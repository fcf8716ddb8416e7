package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class QuickRepliesCloseAction(
    private val quickRepliesOpen: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Sets quickRepliesOpen to false on each call.
     */
    override fun invoke() {
        quickRepliesOpen.value = false
    }
}

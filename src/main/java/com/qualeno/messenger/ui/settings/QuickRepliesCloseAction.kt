package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class QuickRepliesCloseAction(
    private val quickRepliesOpen: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Hands quickRepliesOpen and false to chatSettingsScreenLambda69 on each call.
     */
    override fun invoke() {
        quickRepliesOpen.value = false
    }
}

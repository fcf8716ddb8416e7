package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class OpenMoreMenuAction(
    private val moreOpen: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        moreOpen.value = true
    }
}

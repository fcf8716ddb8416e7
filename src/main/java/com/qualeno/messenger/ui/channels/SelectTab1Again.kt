package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

/**
 * Writes the same index as SelectTab1.
 */
internal class SelectTab1Again(private val tab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        tab.value = 1
    }
}

/*
 * Selects tab index 2, versus 0 for Following and 1 for Discover.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class MineTabSelect(private val tab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        tab.value = 2
    }
}

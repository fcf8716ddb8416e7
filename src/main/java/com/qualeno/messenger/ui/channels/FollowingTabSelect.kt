/*
 * Selects tab index 0, versus 1 for Discover and 2 for Mine.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class FollowingTabSelect(private val tab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        tab.value = 0
    }
}

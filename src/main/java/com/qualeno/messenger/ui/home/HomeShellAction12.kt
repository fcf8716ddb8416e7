/*
 * Makes the same two writes as BackToAppsTab: the overlay goes to None and the tab goes to
 * HomeTabs.APPS, in that order.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class HomeShellAction12(
    private val overlay: MutableState<HomeOverlay>,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
                    overlay.value = HomeOverlay.None
                        tab.intValue = HomeTabs.APPS

    }
}

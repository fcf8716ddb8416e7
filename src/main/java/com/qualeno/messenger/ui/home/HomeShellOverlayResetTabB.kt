/*
 * Callable that passes HomeOverlay.None to setOverlay and then HomeTabs.APPS to setTab, each with
 * its held state object.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class HomeShellOverlayResetTabB(
    private val overlay: MutableState<HomeOverlay>,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        setOverlay(overlay, HomeOverlay.None)
        setTab(tab, HomeTabs.APPS)
    }
}

/*
 * Callable that clears the shared overlay state to HomeOverlay.None and then sets the shared tab
 * state to HomeTabs.APPS.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class CloseOverlayAndSelectAppsTab(
    private val overlay: MutableState<HomeOverlay>,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        overlay.value = HomeOverlay.None
        tab.intValue = HomeTabs.APPS
    }
}

/*
 * Closes any home overlay and switches the shell to the apps tab, run as a no-argument callback
 * that writes both states in turn.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class BackToAppsTab(
    private val overlay: MutableState<HomeOverlay>,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
                    overlay.value = HomeOverlay.None
                        tab.intValue = HomeTabs.APPS

    }
}

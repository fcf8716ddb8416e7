/*
 * Closes any overlay, clears the in-app partner portal spec and selects HomeTabs.APPS; unlike
 * HomeShellAction12 it also drops the portal before switching tabs.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

private class HomeShellAction13(
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
                    overlay.value = HomeOverlay.None
                        inAppPortal.value = null
                        tab.intValue = HomeTabs.APPS

    }
}

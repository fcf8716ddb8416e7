/*
 * Callable that hands its tab, overlay and nullable in-app portal states to selectTab with
 * HomeTabs.COMMUNITIES. It changes no state itself; every change is left to selectTab.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.apps.PartnerPortalSpec

private class HomeShellTabSelect54(
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
) : () -> Unit {
    override fun invoke() {
        selectTab(tab, overlay, inAppPortal, HomeTabs.COMMUNITIES)
    }
}

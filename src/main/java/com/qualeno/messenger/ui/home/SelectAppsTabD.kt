package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

internal class SelectAppsTabD(
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
) : () -> Unit {
    /**
     * Same call as SelectAppsTabA: tab index 16 with the same three holders.
     */
    override fun invoke(): Unit = selectTab(tab, overlay, inAppPortal, HomeTabs.APPS)
}

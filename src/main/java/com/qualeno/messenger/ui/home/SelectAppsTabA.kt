/*
 * Packages selectTab with HomeTabs.APPS as a no-argument callback; each call passes the tab,
 * overlay and inAppPortal holders given at construction.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

internal class SelectAppsTabA(
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
) : () -> Unit {
    override fun invoke(): Unit = selectTab(tab, overlay, inAppPortal, HomeTabs.APPS)
}

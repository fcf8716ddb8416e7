/*
 * Wraps the tab, overlay and in-app portal state holders in a callback that asks selectTab for
 * HomeTabs.ROOMS.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.apps.PartnerPortalSpec

internal class SelectRoomsTab(
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
) : () -> Unit {
    override fun invoke() {
        // The holders are the ones given at construction, so each call acts on the caller's live
        // state.
        selectTab(tab, overlay, inAppPortal, HomeTabs.ROOMS)
    }
}

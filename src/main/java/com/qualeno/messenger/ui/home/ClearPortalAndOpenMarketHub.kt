/*
 * Resets the portal spec to null and the overlay to None, then calls openServicesHub with "market"
 * and the same hub mode, tab, overlay and portal states.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

private class ClearPortalAndOpenMarketHub(
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
    private val overlay: MutableState<HomeOverlay>,
    private val marketHubMode: MutableState<String>,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
                inAppPortal.value = null
                        // Both resets happen before the call, so openServicesHub starts from a
                        // shell with no portal and no overlay.
                        overlay.value = HomeOverlay.None
                        openServicesHub(marketHubMode, tab, overlay, inAppPortal, "market")

    }
}

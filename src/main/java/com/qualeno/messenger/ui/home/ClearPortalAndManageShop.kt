/*
 * Sets the shop start mode to "manage", clears the in-app partner portal spec and then shows the
 * shop overlay. It runs as a no-argument callback holding the three states it was built with.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

private class ClearPortalAndManageShop(
    private val shopStartMode: MutableState<String?>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
                shopStartMode.value = "manage"
                        inAppPortal.value = null
                        overlay.value = HomeOverlay.Shop

    }
}

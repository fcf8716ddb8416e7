/*
 * Clears the in-app partner portal spec and then shows the HomeOverlay.Humsafer overlay, run as a
 * no-argument callback over the two captured states.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

internal class ClearPortalAndOpenHumsafer(
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
                inAppPortal.value = null
                        overlay.value = HomeOverlay.Humsafer

    }
}

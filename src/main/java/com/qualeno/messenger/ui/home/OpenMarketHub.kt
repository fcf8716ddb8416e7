/*
 * Bundles four shared Compose state holders into a no-argument callback that forwards them to
 * openServicesHub with the fixed mode string "market".
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

internal class OpenMarketHub(
    private val marketHubMode: MutableState<String>,
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
) : () -> Unit {
    /**
     * The holders are passed as references, so changes openServicesHub makes to them reach every
     * reader of those states.
     */
    override fun invoke(): Unit = openServicesHub(marketHubMode, tab, overlay, inAppPortal, "market")
}

/*
 * Sets the rooms deep-link category to "education", bumps the deep-link nonce and then selects the
 * rooms tab through selectTab.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

private class OpenEducationRooms(
    private val roomsDeepLinkCategory: MutableState<String>,
    private val roomsDeepLinkNonce: MutableIntState,
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
) : () -> Unit {
    override fun invoke() {
                    roomsDeepLinkCategory.value = "education"
                        // The nonce changes on every call, even when the category is already
                        // "education", so a repeat request differs from none; 3 becomes 4.
                        roomsDeepLinkNonce.intValue = roomsDeepLinkNonce.intValue + 1
                        selectTab(tab, overlay, inAppPortal, HomeTabs.ROOMS)

    }
}

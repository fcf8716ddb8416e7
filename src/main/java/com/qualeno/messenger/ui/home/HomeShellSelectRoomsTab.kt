/*
 * Builds a click handler that switches to the rooms tab through selectTab, passing along the
 * captured tab, overlay and portal state.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec

internal fun homeShellSelectRoomsTab(
    tab: MutableIntState,
    overlay: MutableState<HomeOverlay>,
    inAppPortal: MutableState<PartnerPortalSpec?>,
): () -> Unit =
    { selectTab(tab, overlay, inAppPortal, HomeTabs.ROOMS) }

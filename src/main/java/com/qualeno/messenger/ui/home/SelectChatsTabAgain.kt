/*
 * A () -> Unit object that holds the tab, overlay and portal state holders and passes them to
 * selectTab with HomeTabs.CHATS on every invocation.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.apps.PartnerPortalSpec

internal class SelectChatsTabAgain(
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
) : () -> Unit {
    override fun invoke() {
        // Behaves the same as SelectChatsTab. It selects tab 0 through selectTab.
        selectTab(tab, overlay, inAppPortal, HomeTabs.CHATS)
    }
}

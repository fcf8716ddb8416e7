/*
 * Offers the Apps-tab selection in the shape of a suspend function taking a CoroutineScope. invoke
 * calls selectTab with HomeTabs.APPS and the three holders and returns once that call returns,
 * making no suspending call of its own.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.apps.PartnerPortalSpec

import kotlinx.coroutines.CoroutineScope

internal class SelectAppsTabInCoroutine(
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        selectTab(tab, overlay, inAppPortal, HomeTabs.APPS)
    }
}

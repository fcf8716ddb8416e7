/*
 * Sets the home overlay to None before forwarding uuid and title unchanged to onOpenStorefront, so
 * the overlay is cleared whenever a storefront is opened through this callback.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class OpenStorefrontAndCloseOverlay(
    private val onOpenStorefront: (String, String) -> Unit,
    private val overlay: MutableState<HomeOverlay>,
) : (String, String) -> Unit {
    override fun invoke(uuid: String, title: String) {
        overlay.value = HomeOverlay.None
        onOpenStorefront(uuid, title)
    }
}

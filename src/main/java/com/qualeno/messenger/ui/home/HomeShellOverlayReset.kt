/*
 * Callable that passes its overlay state and HomeOverlay.None to setOverlay.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class HomeShellOverlayReset(
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
        setOverlay(overlay, HomeOverlay.None)
    }
}

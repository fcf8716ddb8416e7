/*
 * Turns the shared overlay state into a no-argument callback that passes HomeOverlay.None to
 * setOverlay.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class ClearOverlay(
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke(): Unit = setOverlay(overlay, HomeOverlay.None)
}

/*
 * Wraps a shared menu-visibility flag in a no-argument callback that hides the extra compose menu
 * each time it runs.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class CloseMoreMenuAction(
    private val moreComposeMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreComposeMenu(moreComposeMenu, false)
    }
}

private fun setMoreComposeMenu(moreComposeMenu: MutableState<Boolean>, value: Boolean) { moreComposeMenu.value = value }

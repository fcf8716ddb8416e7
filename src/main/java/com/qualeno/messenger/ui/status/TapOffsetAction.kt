/*
 * Long-press callback that opens the extra compose menu when the shared busy flag is false; the
 * press position is ignored.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TapOffsetAction(
    private val busy: MutableState<Boolean>,
    private val moreComposeMenu: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // While busy, a long press does nothing, so the menu cannot open during ongoing work.
        if (!isBusy(busy)) {
            setMoreComposeMenu(moreComposeMenu, true)
        }
    }
}

private fun setMoreComposeMenu(moreComposeMenu: MutableState<Boolean>, value: Boolean) { moreComposeMenu.value = value }

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

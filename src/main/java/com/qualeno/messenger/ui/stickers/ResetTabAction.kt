/*
 * Sets tab's intValue to 0 through a file-private setter whenever it is invoked.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableIntState

internal class ResetTabAction(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.setTab(0)
    }
}

private fun MutableIntState.setTab(value: Int) { this.intValue = value }

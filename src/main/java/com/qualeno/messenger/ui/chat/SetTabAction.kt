/*
 * Switches the tab state to index 0 when invoked, through setTab, which writes intValue directly.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableIntState

internal class SetTabAction(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() { setTab(tab, 0) }
}

internal fun setTab(tab: MutableIntState, index: Int) {
    tab.intValue = index
}

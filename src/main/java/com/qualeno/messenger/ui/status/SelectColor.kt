/*
 * Click handler for one color choice: writes its fixed index into the shared colorIndex state,
 * with no range check.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableIntState

internal class SelectColor(
    private val index: Int,
    private val colorIndex: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        setColorIndex(colorIndex, index)
    }
}

private fun setColorIndex(colorIndex: MutableIntState, value: Int) { colorIndex.intValue = value }

/*
 * Adapts an integer callback by writing the value's decimal text into the shared pack-quantity
 * state.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

private class PackQtyChange(
    private val packQtyText: MutableState<String>,
) : Function1<Int, Unit> {
    override fun invoke(value: Int) {
        setPackQtyText(packQtyText, value.toString())
    }
}

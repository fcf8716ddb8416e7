/*
 * Click handler that writes its fixed count n, as text, into the shared pack-quantity state,
 * replacing any previous entry.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

private class PackQtyClick(
    private val n: Int,
    private val packQtyText: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        setPackQtyText(packQtyText, n.toString())
    }
}

/*
 * Turns a chosen quantity into its decimal string and stores it in the shared quantity text state.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class AdQtyChangeAction(
    private val adQtyText: MutableState<String>,
) : Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(qty: Int) {
        adQtyText.value = qty.toString()
    }

}

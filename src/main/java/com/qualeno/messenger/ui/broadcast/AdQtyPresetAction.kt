/*
 * Keeps a fixed count and, on each call, writes that count's decimal string into the shared
 * quantity text state.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class AdQtyPresetAction(
    private val n: Int,
    private val adQtyText: MutableState<String>,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        adQtyText.value = n.toString()
    }

}

/*
 * Flips the shared big flag on each click, so two clicks bring it back to its first value.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxToggleBigClick(
    private val big: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        big.value = !big.value
    }
}

/*
 * Sets createOpen to true through a file-private setter. Invoking it again leaves the flag true.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class OpenCreateAction(
    private val createOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createOpen.setCreateOpen(true)
    }
}

private fun MutableState<Boolean>.setCreateOpen(value: Boolean) { this.value = value }

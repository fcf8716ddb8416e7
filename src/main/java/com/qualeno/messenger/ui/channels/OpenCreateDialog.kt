/*
 * Sets createOpen to true each time it runs; nothing here ever sets it back.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class OpenCreateDialog(private val createOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        createOpen.value = true
    }
}

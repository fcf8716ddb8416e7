/*
 * A no-argument callback that hides the compose panel by clearing its open flag.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class CloseComposeAction(private val composeOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        composeOpen.value = false
    }
}

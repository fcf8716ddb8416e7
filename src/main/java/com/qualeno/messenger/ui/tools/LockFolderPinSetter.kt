/*
 * Text-change handler that stores each new PIN entry value in the pin state.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class LockFolderPinSetter(private val pin: MutableState<String>) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        pin.value = it
    }
}

/*
 * Stores each edit of the second PIN entry, which PinSetup compares with the first.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class Pin2Changed(
    private val pin2State: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) { pin2State.value = it }
}

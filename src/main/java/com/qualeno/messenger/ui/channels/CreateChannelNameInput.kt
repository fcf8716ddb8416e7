/*
 * Text-change handler that stores the channel name, dropping everything past 120 characters.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class CreateChannelNameInput(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value.take(120)
    }
}

/*
 * Text-change handler that stores the channel description, capped at 500 characters.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class CreateChannelDescriptionInput(
    private val description: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // A 600-character paste keeps only its first 500 characters.
        description.value = value.take(500)
    }
}

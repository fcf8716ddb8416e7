/*
 * Updates the away-message field with only the first 500 characters of the input.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class AwayMessageLimitAction(
    private val awayMessage: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        awayMessage.value = it.take(500)
    }
}

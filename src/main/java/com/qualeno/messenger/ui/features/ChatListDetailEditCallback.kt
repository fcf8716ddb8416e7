/*
 * Sets the shared editing flag to true each time it is invoked, as a plain no-argument callback.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class ChatListDetailEditCallback(
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editing.value = true
    }
}

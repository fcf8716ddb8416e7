/*
 * Callable object that sets the shared text-compose flag to true each time it runs, and never
 * resets it.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class TextComposeOpener(
    private val textComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        textComposeOpen.value = true
    }
}

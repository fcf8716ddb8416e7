/*
 * Callable object that sets the shared compose-hub flag to true each time it runs, and never
 * resets it.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class ComposeHubOpener(
    private val composeHubOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        composeHubOpen.value = true
    }
}

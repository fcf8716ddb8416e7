/*
 * Builds a click callback that writes true into the shared composer-open state, so repeated calls
 * leave it open.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

/** Opens the composer. */
fun composeClicked(composeOpen: MutableState<Boolean>): () -> Unit = {
    setComposeOpen(
        composeOpen,
        true,
    )
}

private fun setComposeOpen(composeOpen: MutableState<Boolean>, value: Boolean) { composeOpen.value = value }

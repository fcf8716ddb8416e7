/*
 * Stores each edited caption, cut to its first 700 characters, in the shared caption state, then
 * hands the error, soft-warning and last-failure states to dismissHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class CaptionChangedAction(
    private val caption: MutableState<String>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
) : (String) -> Unit {

    override fun invoke(
        it: String,
    ) {
        // Captions are capped at 700 characters.
        this.caption.setCaption(it.take(700))
        // This runs on every call, even when truncation leaves the stored text unchanged.
        dismissHonesty(this.error, this.softWarn, this.lastFailKind)
    }

}

private fun MutableState<String>.setCaption(value: String) { this.value = value }

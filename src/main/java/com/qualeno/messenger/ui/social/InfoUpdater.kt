/*
 * A callback that stores each message it receives as the current info text, replacing any earlier
 * one.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class InfoUpdater(
    private val info: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        info.value = it
    }
}

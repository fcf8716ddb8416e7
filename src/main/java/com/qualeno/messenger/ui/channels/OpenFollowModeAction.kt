/*
 * A no-argument callback that writes "open" into the shared follow-mode state, using this file's
 * own private setter.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class OpenFollowModeAction(
    private val followMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setFollowMode(followMode, "open")
    }
}

private fun setFollowMode(followMode: MutableState<String>, value: String) { followMode.value = value }

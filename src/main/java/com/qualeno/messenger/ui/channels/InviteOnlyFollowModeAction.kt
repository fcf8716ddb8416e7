/*
 * A no-argument callback that writes "invite_only" into the shared follow-mode state, replacing
 * whatever mode it held before.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class InviteOnlyFollowModeAction(
    private val followMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setFollowMode(followMode, "invite_only")
    }
}

private fun setFollowMode(followMode: MutableState<String>, value: String) { followMode.value = value }

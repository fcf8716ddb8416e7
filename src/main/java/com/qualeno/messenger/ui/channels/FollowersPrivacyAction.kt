/*
 * A no-argument callback that sets the shared followers-privacy state to "followers" on every
 * call, so repeated calls leave the same value.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class FollowersPrivacyAction(
    private val followersPrivacy: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setFollowersPrivacy(followersPrivacy, "followers")
    }
}

private fun setFollowersPrivacy(followersPrivacy: MutableState<String>, value: String) { followersPrivacy.value = value }

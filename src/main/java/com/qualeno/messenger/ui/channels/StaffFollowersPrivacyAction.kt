/*
 * A no-argument callback that sets the shared followers-privacy state to "staff", the counterpart
 * of the "followers" value set by FollowersPrivacyAction.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class StaffFollowersPrivacyAction(
    private val followersPrivacy: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setFollowersPrivacy(followersPrivacy, "staff")
    }
}

private fun setFollowersPrivacy(followersPrivacy: MutableState<String>, value: String) { followersPrivacy.value = value }

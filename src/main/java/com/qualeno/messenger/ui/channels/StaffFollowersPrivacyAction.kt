package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class StaffFollowersPrivacyAction(
    private val followersPrivacy: MutableState<String>,
) : () -> Unit {
    /**
     * Stores the raw string "staff" into followersPrivacy rather than an enum value.
     */
    override fun invoke() {
        setFollowersPrivacy(followersPrivacy, "staff")
    }
}

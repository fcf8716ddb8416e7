/*
 * Share action for a profile. It builds share content from the name, nickname and profile link via
 * ProfileShare.fromSheet, then opens it with the given Context.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import com.qualeno.messenger.data.api.RoomUserProfileDto
import com.qualeno.messenger.ui.util.ProfileShare

internal class UserProfileShareAction(private val context: Context, private val p: RoomUserProfileDto) : () -> Unit {
    override fun invoke() {
        ProfileShare.open(context, ProfileShare.fromSheet(p.name, p.nickname, p.profileLink))
    }
}

package com.qualeno.messenger.ui.social

import android.content.Context
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.ui.util.ProfileShare

internal class ShareProfileAction(
    private val context: Context,
    private val user: PublicUserDto,
) : () -> Unit {
    /**
     * Builds a share payload from the public user and opens it with context.
     */
    override fun invoke() {
        ProfileShare.open(context, ProfileShare.fromPublic(user))
    }
}

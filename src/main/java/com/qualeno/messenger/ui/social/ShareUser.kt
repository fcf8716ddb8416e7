/*
 * Hands a public user's profile to ProfileShare: it converts the user with fromPublic, then opens
 * the result with the captured context.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.ui.util.ProfileShare

private class ShareUser(
    private val context: Context,
    private val user: PublicUserDto,
) : () -> Unit {
    override fun invoke() {
        ProfileShare.open(context, ProfileShare.fromPublic(user))
    }
}

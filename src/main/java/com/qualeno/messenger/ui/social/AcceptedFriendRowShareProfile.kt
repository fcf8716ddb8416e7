/*
 * Click handler that converts the row's peer with fromPeer and passes the result to
 * ProfileShare.open with the given context.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.ui.util.ProfileShare

internal class AcceptedFriendRowShareProfile(
    private val context: Context,
    private val row: FriendshipDto,
) : Function0<Unit> {
    override fun invoke() {
        ProfileShare.open(context, ProfileShare.fromPeer(row.peer))
    }
}

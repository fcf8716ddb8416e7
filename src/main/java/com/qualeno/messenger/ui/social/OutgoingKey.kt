/*
 * Builds list keys for outgoing friendship rows, so that id 7 gives "out-7".
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.FriendshipDto

private class OutgoingKey : (FriendshipDto) -> String {
    override fun invoke(row: FriendshipDto): String {
        return "out-${row.id}"
    }
}

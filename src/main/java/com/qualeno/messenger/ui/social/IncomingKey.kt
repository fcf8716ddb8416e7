/*
 * Turns an incoming friendship row into a prefixed list key.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.FriendshipDto

private class IncomingKey : (FriendshipDto) -> String {
    override fun invoke(row: FriendshipDto): String {
        // Row id 7 gives "in-7".
        return "in-${row.id}"
    }
}

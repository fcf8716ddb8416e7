/*
 * Maps a friendship to the string key "fav-" followed by its id.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.FriendshipDto

private object FavoriteKey : (FriendshipDto) -> Any {

    override fun invoke(it: FriendshipDto): Any = "fav-${it.id}"
}

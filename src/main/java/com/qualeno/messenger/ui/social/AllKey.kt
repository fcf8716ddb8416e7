/*
 * Builds a lazy-list item key for a friendship row by prefixing its id with "all-".
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.FriendshipDto

private object AllKey : (FriendshipDto) -> Any {
    override fun invoke(it: FriendshipDto): Any {
        return "all-${it.id}"
    }
}

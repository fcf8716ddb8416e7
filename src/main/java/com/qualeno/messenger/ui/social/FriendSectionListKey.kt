package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.FriendshipDto

/**
 * Lazy list keys must be unique within a section and stable across recompositions.
 */
private object FriendSectionListKey : Function1<FriendshipDto, Any> {
    // Without a friendship id, the peer id as text is used as the key.
    override fun invoke(it: FriendshipDto): Any = it.id ?: it.peer?.id.toString()
}

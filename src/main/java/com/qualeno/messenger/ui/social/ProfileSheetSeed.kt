/*
 * Builds the starting data for a profile sheet from either a public user or a friendship row. It
 * copies the name, the avatar and the friendship status, id and direction.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto

data class ProfileSheetSeed(
    val name: String? = null,
    val avatarUrl: String? = null,
    val friendshipStatus: String? = null,
    val friendshipId: Long? = null,
    val direction: String? = null,
) {
    /** A seed from a public user; [requestSent] marks a request this screen has just sent. */
    constructor(user: PublicUserDto, requestSent: Boolean = false) : this(
        name = user.name,
        avatarUrl = user.avatarUrl,
        friendshipStatus = if (requestSent) "pending" else user.friendshipStatus,
        friendshipId = user.friendshipId,
        direction = if (requestSent) "outgoing" else user.friendshipDirection,
    )
}

/**
 * Uses the public-user constructor with requestSent left false, so the user's own friendship
 * status and direction are kept.
 */
internal fun PublicUserDto.seedFrom(): ProfileSheetSeed = ProfileSheetSeed(this)

/**
 * Name and avatar come from the peer, so a missing peer leaves both null.
 */
internal fun FriendshipDto.seedFrom(): ProfileSheetSeed = ProfileSheetSeed(
    name = peer?.name,
    avatarUrl = peer?.avatarUrl,
    friendshipStatus = status,
    friendshipId = id,
    direction = direction,
)

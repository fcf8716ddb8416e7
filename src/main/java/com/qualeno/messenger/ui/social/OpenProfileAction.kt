/*
 * Opens a profile sheet by writing a user id and a seed into two shared Compose states. The values
 * come either from a friendship row's peer or from a public user. Both actions set the id first
 * and then the seed.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto

private class OpenRowProfileAction(
    private val row: FriendshipDto,
    private val profileUserId: MutableState<Long?>,
    private val profileSeed: MutableState<ProfileSheetSeed?>,
) : () -> Unit {
    override fun invoke() {
        // If the row has no peer, the id becomes null, but a seed is still set on the next line.
        profileUserId.value = row.peer?.id
        profileSeed.value = row.seedFrom()
    }
}

/**
 * The public-user form of the action: the id is always the user's own id, and the seed is built
 * from that user.
 */
internal class OpenProfileAction(
	private val user: PublicUserDto,
	private val profileUserId: MutableState<Long?>,
	private val profileSeed: MutableState<ProfileSheetSeed?>,
) : () -> Unit {

	override fun invoke() {
		setProfileUserId(
			profileUserId = profileUserId,
			value = user.id,
		)
		setProfileSeed(
			profileSeed = profileSeed,
			value = seedFrom(user),
		)
	}
}

private fun setProfileUserId(profileUserId: MutableState<Long?>, value: Long?) {
    profileUserId.value = value
}

private fun setProfileSeed(profileSeed: MutableState<ProfileSheetSeed?>, value: ProfileSheetSeed) {
    profileSeed.value = value
}

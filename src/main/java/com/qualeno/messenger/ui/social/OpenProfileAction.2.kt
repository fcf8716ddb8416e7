package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.PublicUserDto

/**
 * Click handler that opens a user's profile by setting both the id and a seed built from the same
 * user.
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

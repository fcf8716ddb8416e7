/*
 * Opens a user's profile sheet from a friends row. It writes the user's id into one shared state
 * and a seed built from the user into another. Readers of those states see the id change before
 * the seed.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicUserDto

private class SelectUser(
    private val user: PublicUserDto,
    private val profileUserId: MutableState<Long?>,
    private val profileSeed: MutableState<ProfileSheetSeed?>,
) : () -> Unit {
    override fun invoke() {
        // user.id may be null and is stored unchanged, while the seed still carries the whole
        // user.
        setProfileUserId(profileUserId, user.id)
        setProfileSeed(profileSeed, seedFrom(user))
    }
}

/** The profile sheet's seed for a public user, as the friends rows hand it over. */
internal fun seedFrom(user: PublicUserDto): ProfileSheetSeed = ProfileSheetSeed(user)

private fun setProfileUserId(profileUserId: MutableState<Long?>, value: Long?) {
    profileUserId.value = value
}

private fun setProfileSeed(profileSeed: MutableState<ProfileSheetSeed?>, value: ProfileSheetSeed) {
    profileSeed.value = value
}

/*
 * A callback that opens a profile by storing the given user id and its seed in the two shared
 * profile states.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class ProfileOpener(
    private val profileUserId: MutableState<Long?>,
    private val profileSeed: MutableState<ProfileSheetSeed?>,
) : (Long, ProfileSheetSeed) -> Unit {
    override fun invoke(userId: Long, seed: ProfileSheetSeed) {
        profileUserId.value = userId
        profileSeed.value = seed
    }
}

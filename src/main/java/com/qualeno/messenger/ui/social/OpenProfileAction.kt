package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.FriendshipDto

private class OpenProfileAction(
    private val row: FriendshipDto,
    private val profileUserId: MutableState<Long?>,
    private val profileSeed: MutableState<ProfileSheetSeed?>,
) : () -> Unit {
    /**
     * A row without a peer sets the id to null while still replacing the seed.
     */
    override fun invoke() {
        profileUserId.value = row.peer?.id
        profileSeed.value = row.seedFrom()
    }
}

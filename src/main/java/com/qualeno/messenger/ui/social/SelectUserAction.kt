/*
 * Points shared profile state at one user by writing its id, which may be null, and a seed built
 * from that user.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PublicUserDto

internal class SelectUserAction(
    private val user: PublicUserDto,
    private val profileUserId: MutableState<Long?>,
    private val profileSeed: MutableState<ProfileSheetSeed?>,
) : () -> Unit {
    override fun invoke() {
        profileUserId.value = user.id
        profileSeed.value = user.seedFrom()
    }
}

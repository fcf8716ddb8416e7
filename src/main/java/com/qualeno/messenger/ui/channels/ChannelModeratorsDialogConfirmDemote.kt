/*
 * Confirms demoting a chosen channel member by passing the dialog's shared state holders, the
 * repository, the callbacks, a user id, the target's name and a true flag on to demote.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelMemberDto
import kotlinx.coroutines.CoroutineScope

fun ChannelModeratorsDialogConfirmDemote(
    uid: Long?,
    target: ChannelMemberDto,
    scope: CoroutineScope,
    busyUserId: MutableState<Long?>,
    busyAction: MutableState<String>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    channels: ChannelRepository,
    channelUuid: String,
    onChanged: () -> Unit,
    flash: MutableState<String?>,
    removeTarget: MutableState<ChannelMemberDto?>,
    lastFailUserId: MutableState<Long?>,
    lastFailName: MutableState<String?>,
    hasRoster: Boolean,
    loading: MutableState<Boolean>,
    moderators: MutableState<List<ChannelMemberDto>>,
    hint: MutableState<String?>,
    followers: MutableState<List<ChannelMemberDto>>
) {
    // With a null uid nothing happens: demote is not called and no state changes.
    uid?.let {
        // The holders are passed in a different order than this function's own parameters; the id
        // comes from uid, not from target, and only target.name is taken from target.
        demote(
            scope, busyUserId, busyAction, error, softWarn, lastFailKind, channels, channelUuid, onChanged,
            flash, removeTarget, lastFailUserId, lastFailName, hasRoster, loading, moderators, hint, followers,
            it, target.name, true
        )
    }
}

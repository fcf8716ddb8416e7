/*
 * Click handler that starts promoting one member to moderator. When invoked, it forwards the
 * shared dialog state, repository, channel uuid and callback to ChannelModeratorsDialogPromote,
 * along with the user id and the member's name. The mutable fields are MutableState holders shared
 * with the caller, so any writes to them are visible to the dialog.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelMemberDto

import kotlinx.coroutines.CoroutineScope

/**
 * Promotes the member to moderator; does nothing when the user id is unknown.
 */
internal class ModeratorPromoteAction(
    private val uid: Long?,
    private val mod: ChannelMemberDto,
    private val scope: CoroutineScope,
    private val busyUserId: MutableState<Long?>,
    private val busyAction: MutableState<String>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val channels: ChannelRepository,
    private val channelUuid: String,
    private val onChanged: () -> Unit,
    private val flash: MutableState<String?>,
    private val lastFailUserId: MutableState<Long?>,
    private val lastFailName: MutableState<String?>,
    private val hasRoster: Boolean,
    private val loading: MutableState<Boolean>,
    private val moderators: MutableState<List<ChannelMemberDto>>,
    private val hint: MutableState<String?>,
    private val followers: MutableState<List<ChannelMemberDto>>,
) : Function0<Unit> {
    override fun invoke() {
        // A null uid returns without touching any state; the id passed on is uid, not mod.userId.
        val l = uid ?: return
        // Arguments are positional, and several share a type (MutableState<String?>,
        // MutableState<Long?>), so swapped entries would still compile.
        ChannelModeratorsDialogPromote(
            scope,
            busyUserId,
            busyAction,
            error,
            softWarn,
            lastFailKind,
            channels,
            channelUuid,
            onChanged,
            flash,
            lastFailUserId,
            lastFailName,
            hasRoster,
            loading,
            moderators,
            hint,
            followers,
            l,
            mod.name,
        )
    }
}

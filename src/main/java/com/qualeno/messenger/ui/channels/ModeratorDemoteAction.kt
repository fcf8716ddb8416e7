/*
 * Wraps the demote operation on one moderator row as a plain no-argument click handler, so a
 * caller can pass it straight to a button's onClick. On invoke it skips rows without a user id and
 * otherwise hands every piece of shared screen state and the repository to demote, unchanged,
 * together with the target's id and name.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelMemberDto

import kotlin.Unit

import kotlinx.coroutines.CoroutineScope

/**
 * Demote action on a moderator row.
 */
internal class ModeratorDemoteAction(
    val uid: Long?,
    val target: ChannelMemberDto,
    val scope: CoroutineScope,
    val busyUserId: MutableState<Long?>,
    val busyAction: MutableState<String>,
    val error: MutableState<String?>,
    val softWarn: MutableState<String?>,
    val lastFailKind: MutableState<String?>,
    val channels: com.qualeno.messenger.data.ChannelRepository,
    val channelUuid: String,
    val onChanged: () -> Unit,
    val flash: MutableState<String?>,
    val removeTarget: MutableState<ChannelMemberDto?>,
    val lastFailUserId: MutableState<Long?>,
    val lastFailName: MutableState<String?>,
    val hasRoster: Boolean,
    val loading: MutableState<Boolean>,
    val moderators: MutableState<List<ChannelMemberDto>>,
    val hint: MutableState<String?>,
    val followers: MutableState<List<ChannelMemberDto>>,
) : () -> Unit {
    override fun invoke() {
        // A row without a user id cannot be addressed, so the click does nothing and no shared
        // state is touched.
        val id = uid ?: return
        // openRemoveConfirm is always true from this entry point; the displayed name comes from
        // target.name rather than a separate argument.
        demote(
            scope = scope,
            busyUserId = busyUserId,
            busyAction = busyAction,
            error = error,
            softWarn = softWarn,
            lastFailKind = lastFailKind,
            channels = channels,
            channelUuid = channelUuid,
            onChanged = onChanged,
            flash = flash,
            removeTarget = removeTarget,
            lastFailUserId = lastFailUserId,
            lastFailName = lastFailName,
            hasRoster = hasRoster,
            loading = loading,
            moderators = moderators,
            hint = hint,
            followers = followers,
            userId = id,
            displayName = target.name,
            openRemoveConfirm = true,
        )
    }
}

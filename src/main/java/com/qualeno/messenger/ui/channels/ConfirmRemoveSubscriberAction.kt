/*
 * Wraps one subscriber removal as a no-argument callback: when invoked with a known uid, it hands
 * every captured state holder, the repository, the channel id and the update callback to
 * removeSubscriber. The uid and the target member are held separately. Only the target's name
 * travels, as callerNameHint, while uid alone decides whether anything happens and becomes the
 * target argument.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class ConfirmRemoveSubscriberAction(
    private val uid: Long?,
    private val target: com.qualeno.messenger.data.api.ChannelMemberDto,
    private val scope: CoroutineScope,
    private val busyUserId: MutableState<Long?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String>,
    private val channels: com.qualeno.messenger.data.ChannelRepository,
    private val channelUuid: String,
    private val onChannelUpdated: (com.qualeno.messenger.data.api.ChannelDto) -> Unit,
    private val subscribers: MutableState<List<com.qualeno.messenger.data.api.ChannelMemberDto>>,
    private val flash: MutableState<String?>,
    private val removeTarget: MutableState<com.qualeno.messenger.data.api.ChannelMemberDto?>,
    private val lastFailUserId: MutableState<Long>,
    private val lastFailName: MutableState<String>,
    private val loading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val userId = uid
        // The local gives a non-null Long for the target argument. When uid is null nothing runs
        // and no state holder changes.
        if (userId != null) {
            removeSubscriber(
                scope = scope,
                busyUserId = busyUserId,
                error = error,
                softWarn = softWarn,
                lastFailKind = lastFailKind,
                channels = channels,
                channelUuid = channelUuid,
                onChannelUpdated = onChannelUpdated,
                subscribers = subscribers,
                flash = flash,
                removeTarget = removeTarget,
                lastFailUserId = lastFailUserId,
                lastFailName = lastFailName,
                loading = loading,
                callerNameHint = target.name,
                refetchOnForbidden = true,
                target = userId,
            )
        }
    }
}

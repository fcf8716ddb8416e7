/*
 * Runs a confirmed link reset as a no-argument callable for a confirm button. Invoking it first
 * clears the confirmation flag. It then hands the captured state holders, repository and channel
 * identity to loadOrCreate, with a final literal true. Its argument order differs from the other
 * actions: hasLink comes third and lastFailKind comes just before channels.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import kotlinx.coroutines.CoroutineScope

/** Closes the reset confirmation and recreates the invite link (reset = true). */
internal class ChannelInviteResetAction(
    private val resetConfirm: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val hasLink: Boolean,
    private val busyAction: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val channels: ChannelRepository,
    private val channelUuid: String,
    private val onChannelUpdated: (ChannelDto) -> Unit,
    private val inviteUrl: MutableState<String?>,
    private val inviteEnabled: MutableState<Boolean>,
    private val honesty: MutableState<String?>,
    private val flash: MutableState<String?>,
) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        // The flag is cleared before the call, so the confirmation closes whatever loadOrCreate
        // then does. resetConfirm is not passed on to it.
        resetConfirm.value = false
        loadOrCreate(
            scope, busy, hasLink, busyAction, loading, error, softWarn, lastFailKind, channels,
            channelUuid, onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash, true,
        )
    }
}

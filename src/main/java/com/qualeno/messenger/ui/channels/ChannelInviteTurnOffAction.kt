/*
 * Turns the invite link off as a no-argument callable that a turn-off button can take as its click
 * handler. On invoke it passes its captured state holders, repository and channel identity
 * straight to setEnabled, ending with hasLink and the literal false. Unlike the retry actions, it
 * captures no Context or channel name.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import kotlinx.coroutines.CoroutineScope

/** Turns the channel's invite link off via setEnabled(..., false). */
internal class ChannelInviteTurnOffAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val busyAction: MutableState<String?>,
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
    private val hasLink: Boolean,
) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        // Both trailing flags are positional Booleans, so swapping hasLink and false would still
        // compile but would change the request.
        setEnabled(
            scope, busy, loading, busyAction, error, softWarn, lastFailKind, channels,
            channelUuid, onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash,
            hasLink, false,
        )
    }
}

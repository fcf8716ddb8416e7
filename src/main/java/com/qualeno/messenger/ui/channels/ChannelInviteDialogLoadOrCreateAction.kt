/*
 * Handles the create button. It chooses between loadOrCreate and setEnabled from hasLink and the
 * current inviteEnabled state, and passes both helpers the same shared state holders, repository,
 * channel id and update callback. It keeps no state of its own, so each tap decides again from the
 * current values.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import kotlinx.coroutines.CoroutineScope

internal class ChannelInviteDialogLoadOrCreateAction(
    private val hasLink: Boolean,
    private val inviteEnabled: MutableState<Boolean>,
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
    private val honesty: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // An existing but disabled link is turned back on; otherwise the link is loaded or created.
        if (isInviteEnabled(inviteEnabled) || !hasLink) {
            // This branch runs when the link is enabled, or when no link exists whatever the flag
            // says. Only enabled false with hasLink true goes to setEnabled. That is the same
            // condition under which the create label reads "Turn link on". Both paths pass
            // forceFetch = true.
            loadOrCreate(
                scope,
                busy,
                hasLink,
                busyAction,
                loading,
                error,
                softWarn,
                lastFailKind,
                channels,
                channelUuid,
                onChannelUpdated,
                inviteUrl,
                inviteEnabled,
                honesty,
                flash,
                enableOnly = false,
                forceFetch = true,
            )
        } else {
            // hasLink comes last here, not third as in the other call, because the two helpers
            // take their parameters in different orders.
            setEnabled(
                scope,
                busy,
                loading,
                busyAction,
                error,
                softWarn,
                lastFailKind,
                channels,
                channelUuid,
                onChannelUpdated,
                inviteUrl,
                inviteEnabled,
                honesty,
                flash,
                hasLink,
                forceFetch = true,
            )
        }
    }
}

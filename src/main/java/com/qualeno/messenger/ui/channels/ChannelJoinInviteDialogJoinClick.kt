package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Join-button handler. It forwards every state holder unchanged to joinChannelInvite, so it acts
 * exactly like JoinOnSubmit and JoinOnConfirm. Keep the argument order identical.
 */
private class ChannelJoinInviteDialogJoinClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val raw: MutableState<String>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String>,
    private val channels: ChannelRepository,
    private val onJoined: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        joinChannelInvite(
            scope,
            busy,
            raw,
            softWarn,
            error,
            flash,
            channels,
            onJoined,
        )
    }
}

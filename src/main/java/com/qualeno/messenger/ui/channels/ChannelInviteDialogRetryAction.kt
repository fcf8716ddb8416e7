/*
 * Turns a tap on the retry button into a single call to retryLastFail. It passes on lastFailKind,
 * every state holder of the dialog, the repository, the channel id and name, the update callback,
 * hasLink and the context. The object itself holds nothing that changes, so repeated taps each
 * call retryLastFail again with the same references.
 */
package com.qualeno.messenger.ui.channels

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import kotlinx.coroutines.CoroutineScope

internal class ChannelInviteDialogRetryAction(
    private val lastFailKind: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val busyAction: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val channels: ChannelRepository,
    private val channelUuid: String,
    private val onChannelUpdated: (ChannelDto) -> Unit,
    private val inviteUrl: MutableState<String?>,
    private val inviteEnabled: MutableState<Boolean>,
    private val honesty: MutableState<String?>,
    private val flash: MutableState<String?>,
    private val hasLink: Boolean,
    private val channelName: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Unlike the copy and share actions, this one calls the helper without first checking
        // inviteUrl for null. The holders are passed as objects, not as their current values.
        retryLastFail(
            lastFailKind,
            scope,
            busy,
            loading,
            busyAction,
            error,
            softWarn,
            channels,
            channelUuid,
            onChannelUpdated,
            inviteUrl,
            inviteEnabled,
            honesty,
            flash,
            hasLink,
            channelName,
            context,
        )
    }
}

/*
 * Packages a retry of the last failed invite action as a no-argument callable for a button's click
 * handler. It holds only captured values and does no work until invoked.
 * ChannelInviteNestedRetryAction has identical fields and body, so a change to this forwarding
 * normally applies to both classes.
 */
package com.qualeno.messenger.ui.channels

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import kotlinx.coroutines.CoroutineScope

/** Retries the last failed invite action via retryLastFail(). */
internal class ChannelInviteRetryAction(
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
) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        // Every captured field, including channelName and context, is forwarded in exact
        // constructor order. This class never reads or writes any of the states itself.
        retryLastFail(
            lastFailKind, scope, busy, loading, busyAction, error, softWarn, channels,
            channelUuid, onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash,
            hasLink, channelName, context,
        )
    }
}

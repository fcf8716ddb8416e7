/*
 * Wraps a retry of the last failed invite action as a no-argument callable that a retry button can
 * take as its click handler. The constructor captures the Compose state holders, the repository,
 * the channel identity and a Context. On invoke it passes them all, unchanged and in constructor
 * order, to retryLastFail, and reads or changes nothing itself before that call.
 */
package com.qualeno.messenger.ui.channels

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import kotlinx.coroutines.CoroutineScope

/** Retries the last failed invite action via retryLastFail(). Mirrors ChannelInviteRetryAction. */
internal class ChannelInviteNestedRetryAction(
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
        // Arguments are positional, and several share the type MutableState<String?>. Reordering
        // them here would still compile but would hand the wrong state to the callee.
        retryLastFail(
            lastFailKind, scope, busy, loading, busyAction, error, softWarn, channels,
            channelUuid, onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash,
            hasLink, channelName, context,
        )
    }
}

/*
 * Packages a retry of the last failed member action as a zero-argument callback. It captures the
 * channel repository, the channel uuid, a coroutine scope, a plain hasRoster flag and Compose
 * states for busy markers, error, warning, flash, hint, loading, both member lists, the removal
 * target and the recorded failure. On invoke everything is handed by name to retryLastFail.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelMemberDto
import kotlinx.coroutines.CoroutineScope

/** Retries the last failed promote/demote. */
internal class RetryLastFailAction(
    private val lastFailKind: MutableState<String?>,
    private val lastFailUserId: MutableState<Long?>,
    private val lastFailName: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busyUserId: MutableState<Long?>,
    private val busyAction: MutableState<String>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val channels: ChannelRepository,
    private val channelUuid: String,
    private val onChanged: () -> Unit,
    private val flash: MutableState<String?>,
    private val hasRoster: Boolean,
    private val loading: MutableState<Boolean>,
    private val moderators: MutableState<List<ChannelMemberDto>>,
    private val hint: MutableState<String?>,
    private val followers: MutableState<List<ChannelMemberDto>>,
    private val removeTarget: MutableState<ChannelMemberDto?>,
) : () -> Unit {
    /**
     * hasRoster is a Boolean copied at construction, so it does not follow later changes, unlike
     * the shared states.
     */
    override fun invoke(): Unit {
        // Named arguments tie all eighteen values to their parameters regardless of order.
        retryLastFail(
            lastFailKind = lastFailKind,
            lastFailUserId = lastFailUserId,
            lastFailName = lastFailName,
            scope = scope,
            busyUserId = busyUserId,
            busyAction = busyAction,
            error = error,
            softWarn = softWarn,
            channels = channels,
            channelUuid = channelUuid,
            onChanged = onChanged,
            flash = flash,
            hasRoster = hasRoster,
            loading = loading,
            moderators = moderators,
            hint = hint,
            followers = followers,
            removeTarget = removeTarget,
        )
    }
}

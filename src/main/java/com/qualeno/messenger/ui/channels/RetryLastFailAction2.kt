/*
 * Offers a second zero-argument retry callback with the same eighteen captured values, forwarding
 * them to retryLastFail positionally rather than by name.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelMemberDto
import kotlinx.coroutines.CoroutineScope

/**
 * channelUuid and hasRoster are fixed at construction; the MutableState fields are shared with the
 * creator.
 */
internal class RetryLastFailAction2(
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
    override fun invoke(): Unit {
        // Order here must match retryLastFail's parameters exactly; several arguments share types,
        // such as the String? and Long? states, so a swap would still compile yet route values to
        // the wrong parameter.
        return retryLastFail(
            lastFailKind,
            lastFailUserId,
            lastFailName,
            scope,
            busyUserId,
            busyAction,
            error,
            softWarn,
            channels,
            channelUuid,
            onChanged,
            flash,
            hasRoster,
            loading,
            moderators,
            hint,
            followers,
            removeTarget,
        )
    }
}

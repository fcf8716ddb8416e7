/*
 * Packs the last-failure record, removal target, busy, error, warning, flash and loading cells,
 * subscriber list, repository, channel id, update callback and a coroutine scope into one internal
 * no-argument function. Each invoke hands all fourteen to retryLastFail, which performs the retry.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelMemberDto
import kotlinx.coroutines.CoroutineScope

internal class RetryLastFailFirst(
  private val lastFailKind: MutableState<String>,
  private val lastFailUserId: MutableState<Long>,
  private val lastFailName: MutableState<String>,
  private val removeTarget: MutableState<ChannelMemberDto?>,
  private val scope: CoroutineScope,
  private val busyUserId: MutableState<Long?>,
  private val error: MutableState<String?>,
  private val softWarn: MutableState<String?>,
  private val channels: ChannelRepository,
  private val channelUuid: String,
  private val onChannelUpdated: (ChannelDto) -> Unit,
  private val subscribers: MutableState<List<ChannelMemberDto>>,
  private val flash: MutableState<String?>,
  private val loading: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    // Argument order must match retryLastFail's parameters, and error, softWarn and flash share
    // one type, so a swap still compiles.
    retryLastFail(lastFailKind, lastFailUserId, lastFailName, removeTarget,
          scope, busyUserId, error, softWarn, channels, channelUuid,
          onChannelUpdated, subscribers, flash, loading)
  }
}

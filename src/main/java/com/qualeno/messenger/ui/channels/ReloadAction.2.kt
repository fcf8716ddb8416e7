package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelMemberDto
import kotlinx.coroutines.CoroutineScope

/**
 * Reload handler. Besides the subscriber, loading, warning and error holders, it also passes the
 * last-failure holders, so reload can see the recorded failure.
 */
private class ReloadAction(
  private val scope: CoroutineScope,
  private val subscribers: MutableState<List<ChannelMemberDto>>,
  private val loading: MutableState<Boolean>,
  private val softWarn: MutableState<String?>,
  private val error: MutableState<String?>,
  private val channels: ChannelRepository,
  private val channelUuid: String,
  private val lastFailKind: MutableState<String>,
  private val lastFailUserId: MutableState<Long>,
  private val lastFailName: MutableState<String>,
) : Function0<Unit> {
  override fun invoke() {
    reload(scope, subscribers, loading, softWarn, error, channels, channelUuid,
          lastFailKind, lastFailUserId, lastFailName)
  }
}

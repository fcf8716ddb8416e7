/*
 * Packages two reload paths as no-argument callbacks, one for the channel settings and one for the
 * subscriber list, so UI code can trigger them without passing state. Each invoke forwards its
 * captured scope, repository, channel id and MutableState holders unchanged to a top-level reload
 * function. The two calls pass different parameter lists, so Kotlin resolves each one to its own
 * reload overload by argument types.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelMemberDto
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the same settings holders that SaveAction passes to save: follow mode, followers
 * privacy, invite flag and honesty, plus onChannelUpdated.
 */
internal class ReloadAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val channels: com.qualeno.messenger.data.ChannelRepository,
    private val channelUuid: String,
    private val onChannelUpdated: (ChannelDto) -> Unit,
    private val followMode: MutableState<String>,
    private val followersPrivacy: MutableState<String>,
    private val inviteEnabled: MutableState<Boolean>,
    private val honesty: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        reload(
            scope,
            loading,
            error,
            channels,
            channelUuid,
            onChannelUpdated,
            followMode,
            followersPrivacy,
            inviteEnabled,
            honesty,
        )
    }
}

internal class ReloadSubscribersAction(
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
    // Alongside subscribers, loading, softWarn and error, three last-failure holders (kind, user
    // id and name) are shared with reload, so the caller can read whatever reload writes into
    // them.
    reload(scope, subscribers, loading, softWarn, error, channels, channelUuid,
          lastFailKind, lastFailUserId, lastFailName)
  }
}

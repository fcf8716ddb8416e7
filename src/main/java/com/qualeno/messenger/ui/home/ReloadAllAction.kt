/*
 * A no-argument callback that reloads home data in a coroutine, wrapping the reloadAll call with a
 * refreshing flag. The constructor only holds the state holders and repositories handed to
 * reloadAll, so results reach the UI through those MutableState objects rather than a return
 * value.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReloadAllAction(
  private val scope: CoroutineScope,
  private val refreshing: MutableState<Boolean>,
  private val feed: MutableState<List<StatusFeedGroupDto>>,
  private val loadBusy: MutableState<Boolean>,
  private val softWarn: MutableState<String?>,
  private val error: MutableState<String?>,
  private val app: MessengerApp,
  private val muteStore: StatusMuteStore,
  private val mutedIds: MutableState<Set<Long>>,
  private val statuses: StatusRepository?,
  private val channels: ChannelRepository?,
  private val myStatuses: MutableState<List<StatusDto>>,
  private val channelFeed: MutableState<List<ChannelPostDto>>,
) : () -> Unit {
  override fun invoke() {
    // launch returns at once, so invoking this from a click handler does not block the caller.
    scope.launch {
      // refreshing is set here and cleared after reloadAll returns. It is separate from loadBusy,
      // which is passed into reloadAll itself.
      refreshing.value = true
      reloadAll(
        feed,
        loadBusy,
        softWarn,
        error,
        app,
        muteStore,
        mutedIds,
        statuses,
        channels,
        myStatuses,
        channelFeed,
      )
      refreshing.value = false
    }
  }
}

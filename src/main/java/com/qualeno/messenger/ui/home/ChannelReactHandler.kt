package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.ui.channels.channelReactConfirmFailMessage
import com.qualeno.messenger.ui.channels.channelReactBusyKind
import com.qualeno.messenger.ui.channels.channelReactConfirmed
import com.qualeno.messenger.ui.channels.channelReactSoftFailMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Reaction tap handler for a channel post: invoke(label) marks the post busy and launches
// react(); on confirmation it patches the feed in place and clears the flags, otherwise it
// surfaces a soft warning (post still in the feed) or a red error.
internal class ChannelReactHandler(
  private val post: ChannelPostDto,
  private val scope: CoroutineScope,
  channelReactBusyUuidState: MutableState<String?>,
  channelLastReactAttemptState: MutableState<Pair<String, String>?>,
  channelReactBusyKindState: MutableState<String?>,
  channelReactErrorState: MutableState<String?>,
  channelReactErrorUuidState: MutableState<String?>,
  channelReactSoftWarnState: MutableState<String?>,
  private val channels: ChannelRepository,
  channelFeedState: MutableState<List<ChannelPostDto>>,
) : (String) -> Unit {
  private var channelReactBusyUuid by channelReactBusyUuidState
  private var channelLastReactAttempt by channelLastReactAttemptState
  private var channelReactBusyKind by channelReactBusyKindState
  private var channelReactError by channelReactErrorState
  private var channelReactErrorUuid by channelReactErrorUuidState
  private var channelReactSoftWarn by channelReactSoftWarnState
  private var channelFeed by channelFeedState

  override fun invoke(label: String) {
    // Posts without a uuid cannot be reacted to, so the tap is dropped silently.
    val uuid = post.uuid ?: return
    // The busy uuid is shared state, so while any reaction is in flight, taps on every post
    // sharing it are ignored.
    if (channelReactBusyUuid != null) return
    // This is worked out from the reaction held before the request, so later messages describe the
    // attempted change.
    val attemptedKind = channelReactBusyKind(label, post.myReaction)
    // Remember the attempt, keyed by the post uuid.
    channelLastReactAttempt = uuid to label
    channelReactBusyUuid = uuid // also the re-entry guard checked above
    channelReactBusyKind = attemptedKind
    // Cues from the previous attempt are cleared so they never show beside the new one.
    channelReactError = null
    channelReactErrorUuid = null
    channelReactSoftWarn = null
    scope.launch {
      // Re-entry is already blocked above, so the delay never lets a double-tap through.
      delay(80)
      // react() may throw; wrap it so a soft warning or an error can be shown instead of
      // crashing the coroutine. A blank label is sent as null.
      runCatching { channels.react(uuid, label.takeIf { it.isNotBlank() }) }
        .onSuccess { updated ->
          // A 2xx only counts as success if the returned post reflects the reaction we asked for.
          if (channelReactConfirmed(updated, uuid, label)) {
            // Only the matching post is replaced, and feed order is kept.
            channelFeed = channelFeed.map { if (it.uuid == uuid) updated else it }
            // Server confirmed — clear the attempt and the reaction cues.
            channelLastReactAttempt = null
            channelReactBusyKind = null
            channelReactSoftWarn = null
            channelReactError = null
            channelReactErrorUuid = null
          } else {
            // 2xx but the reaction isn't reflected: soft-warn while the post is still in the
            // feed, otherwise show an error.
            if (channelFeed.any { it.uuid == uuid }) {
              channelReactSoftWarn = channelReactConfirmFailMessage(attemptedKind)
              channelReactError = null
              // Every failure path sets this uuid, tying the warning or error to this post.
              channelReactErrorUuid = uuid
            } else {
              channelReactError = "Couldn't apply reaction."
              channelReactSoftWarn = null
              channelReactErrorUuid = uuid
            }
          }
        }
        .onFailure { t ->
          // Soft-warn while the post is still in the feed; otherwise show the API error and
          // never an empty one.
          if (channelFeed.any { it.uuid == uuid }) {
            channelReactSoftWarn = channelReactSoftFailMessage(attemptedKind)
            channelReactError = null
            channelReactErrorUuid = uuid
            channelReactBusyUuid = null
            // This leaves only the onFailure lambda; the busy flag is cleared again after it.
            return@onFailure
          }
          val subtitle =
            ApiError.message(t).takeIf { it.isNotBlank() } ?: "Couldn't apply reaction."
          channelReactError = subtitle
          channelReactSoftWarn = null
          channelReactErrorUuid = uuid
        }
      // This runs after either outcome. runCatching keeps a thrown react() from skipping it, so
      // the next tap is accepted.
      channelReactBusyUuid = null
    }
  }
}

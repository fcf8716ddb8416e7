/*
 * Renders one channel post in the home updates feed and handles its reactions. Reaction state
 * lives in MutableState holders that the caller passes in, one set shared by the whole feed, so
 * each row compares the busy and error uuids with its own before showing anything. Reacting goes
 * through reactToChannelPost: it marks the post busy, calls the repository on the given scope,
 * swaps the returned post into the feed list and records a failure for the row to show, retry or
 * dismiss.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.ui.channels.ChannelUpdatesFeedCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One channel post row in the updates feed. React state is shown only on the post it belongs to;
 * react and retry are offered only when a channel repository is available.
 */
@Composable
internal fun LazyItemScope.ChannelFeedItemContent(
	index: Int,
	items: List<ChannelPostDto>,
	channelReactBusyUuid: MutableState<String?>,
	channelReactErrorUuid: MutableState<String?>,
	channelReactBusyKind: MutableState<String?>,
	channelReactError: MutableState<String?>,
	channelReactSoftWarn: MutableState<String?>,
	channels: ChannelRepository?,
	scope: CoroutineScope,
	channelLastReactAttempt: MutableState<Long?>,
	channelFeed: MutableState<List<ChannelPostDto>>,
	onOpenChannelPost: (String, String, String?) -> Unit,
	onOpenChannel: (String, String) -> Unit,
	channelMuteError: MutableState<String?>,
	channelMuteTarget: MutableState<ChannelUpdatesMuteTarget?>,
) {
	val dto = items[index]
	val busy = channelReactBusyUuid.value == dto.uuid
	// The kind stays visible after a failure so the card can show what failed.
	val busyKind = if (channelReactBusyUuid.value == dto.uuid || channelReactErrorUuid.value == dto.uuid) {
		channelReactBusyKind.value
	} else {
		null
	}
	// The error and soft warning show only on the row whose uuid matches the error uuid; every
	// other row gets null.
	val error = if (channelReactErrorUuid.value == dto.uuid) channelReactError.value else null
	val softWarn = if (channelReactErrorUuid.value == dto.uuid) channelReactSoftWarn.value else null
	val onReact: ((String) -> Unit)? = channels?.let { repository ->
		{ kind: String ->
			reactToChannelPost(
				dto,
				kind,
				repository,
				scope,
				channelReactBusyUuid,
				channelReactBusyKind,
				channelReactError,
				channelReactErrorUuid,
				channelReactSoftWarn,
				channelLastReactAttempt,
				channelFeed,
			)
		}
	}
	// Retry resends the kind kept from the failed attempt. If a dismiss has already cleared the
	// kind to null, retry does nothing.
	val onRetry: (() -> Unit)? = channels?.let { repository ->
		{
			val kind = channelReactBusyKind.value
			if (kind != null) {
				reactToChannelPost(
					dto,
					kind,
					repository,
					scope,
					channelReactBusyUuid,
					channelReactBusyKind,
					channelReactError,
					channelReactErrorUuid,
					channelReactSoftWarn,
					channelLastReactAttempt,
					channelFeed,
				)
			}
		}
	}
	ChannelUpdatesFeedCard(
		dto,
		{
			// A post with a null or blank uuid opens its channel instead of the post view.
			if (dto.uuid.isNullOrBlank()) {
				onOpenChannel(dto.channelUuid, dto.channelTitle)
			} else {
				onOpenChannelPost(dto.channelUuid, dto.uuid, dto.channelTitle)
			}
		},
		{
			// The old mute error is cleared first so that a failure from an earlier target is not
			// carried over to this one.
			channelMuteError.value = null
			channelMuteTarget.value = ChannelUpdatesMuteTarget(dto)
		},
		onReact,
		busy,
		busyKind,
		error,
		softWarn,
		onRetry,
		{
			// The guard stops a dismiss on this row from wiping an error that belongs to another
			// post.
			if (channelReactErrorUuid.value == dto.uuid) {
				channelReactErrorUuid.value = null
				channelReactError.value = null
				channelReactSoftWarn.value = null
				channelLastReactAttempt.value = null
				channelReactBusyKind.value = null
			}
		},
	)
}

/**
 * Runs at most one reaction at a time across the feed. For example, while post "a" is busy, a tap
 * on post "b" returns early and changes no state.
 */
private fun reactToChannelPost(
	dto: ChannelPostDto,
	kind: String,
	channels: ChannelRepository,
	scope: CoroutineScope,
	channelReactBusyUuid: MutableState<String?>,
	channelReactBusyKind: MutableState<String?>,
	channelReactError: MutableState<String?>,
	channelReactErrorUuid: MutableState<String?>,
	channelReactSoftWarn: MutableState<String?>,
	channelLastReactAttempt: MutableState<Long?>,
	channelFeed: MutableState<List<ChannelPostDto>>,
) {
	// Only one reaction request runs at a time.
	if (channelReactBusyUuid.value != null) return
	// The busy uuid is set before launching, so a second tap that comes before the coroutine runs
	// is rejected. The error fields are reset so the new attempt starts clean.
	channelReactBusyUuid.value = dto.uuid
	channelReactBusyKind.value = kind
	channelReactErrorUuid.value = null
	channelReactError.value = null
	channelReactSoftWarn.value = null
	channelLastReactAttempt.value = System.currentTimeMillis()
	scope.launch {
		try {
			// A null post uuid or a null reply ends the coroutine without touching the feed or the
			// error fields; the finally block still clears busy.
			val updated = channels.react(dto.uuid ?: return@launch, kind) ?: return@launch
			// Every feed entry with the returned uuid is replaced by the repository's copy, and
			// all other entries stay as they were.
			channelFeed.value = channelFeed.value.map { if (it.uuid == updated.uuid) updated else it }
		} catch (e: Exception) {
			// The busy kind is left in place on failure, so retry knows which reaction to send
			// again.
			channelReactErrorUuid.value = dto.uuid
			channelReactError.value = e.message
		} finally {
			// Clearing busy in finally lets the next reaction start whether the call succeeded,
			// returned nothing or threw.
			channelReactBusyUuid.value = null
		}
	}
}

/**
 * A post with no channel gives an empty uuid, so the open callbacks receive "" rather than null.
 */
private val ChannelPostDto.channelUuid: String get() = channel?.uuid.orEmpty()

/**
 * Falls back to the title "Channel" when the post has no channel name.
 */
private val ChannelPostDto.channelTitle: String get() = channel?.name ?: "Channel"

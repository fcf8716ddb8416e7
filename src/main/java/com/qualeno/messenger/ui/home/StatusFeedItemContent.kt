/*
 * Shows the status group at the given index with StatusFeedRow and passes false as its second
 * argument. The fourth callback stores that group as the mute target, so a mute request refers to
 * this row.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.StatusFeedGroupDto

@Composable
internal fun LazyItemScope.StatusFeedItemContent(
	index: Int,
	items: List<StatusFeedGroupDto>,
	onOpenFullStatus: () -> Unit,
	muteTarget: MutableState<StatusMuteTarget?>,
) {
	val dto = items[index]
	StatusFeedRow(dto, false, onOpenFullStatus, { muteTarget.value = StatusMuteTarget(dto) })
}

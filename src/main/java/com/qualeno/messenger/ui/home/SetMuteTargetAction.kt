/*
 * Returns a callback that records the given feed group as the current muteTarget value.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

fun SetMuteTargetAction(muteTarget: MutableState<StatusFeedGroupDto?>): (StatusFeedGroupDto) -> Unit = {
    muteTarget.value = it
}

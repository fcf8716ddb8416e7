/*
 * Passes up to eight recent feed groups to StatusTallStrip, with fixed leading arguments and
 * onOpenFullStatus for both callbacks.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.api.StatusFeedGroupDto

@Composable
fun RecentFeedStrip(
    recentFeed: List<StatusFeedGroupDto>,
    onOpenFullStatus: () -> Unit,
    muteTarget: MutableState<StatusFeedGroupDto?>,
) {
    // take(8) returns the whole list when it has fewer than eight, including an empty one.
    val contacts = recentFeed.take(8)
    // The mute action is remembered without keys, so it keeps the first muteTarget state.
    StatusTallStrip(
        false,
        false,
        null,
        1,
        contacts,
        onOpenFullStatus,
        onOpenFullStatus,
        remember { SetMuteTargetAction(muteTarget = muteTarget) },
    )
}

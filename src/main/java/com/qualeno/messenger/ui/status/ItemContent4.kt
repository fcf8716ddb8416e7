/*
 * Renders the row at a given list position with the date hidden, wiring the click and mute actions
 * to that row's group.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class ItemContent4(
    private val items: List<StatusFeedGroupDto>,
    private val viewing: MutableState<StatusFeedGroupDto?>,
    private val muteTarget: MutableState<StatusFeedGroupDto?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        // Throws if i is outside the list's bounds.
        val g = items[i]
        StatusFeedRow(
            group = g,
            showDate = false,
            onClick = ViewStatusAction(g, viewing),
            onMuteToggle = StatusMuteAction(g, muteTarget),
        )
    }
}
